/*
 * Privacy screen for three show/hide values (connections, photo tags and saved photos), each shown
 * as a text. On open it fetches the user's stored values, or shows an offline notice. A successful
 * fetch fills the texts, records the values as loaded defaults and hides the round_to_round
 * overlay. Tapping a row opens show_hide_fragment with that row's current text, and the public
 * setters replace the texts. Save sends all three texts and pops this fragment off the parent
 * Dashbord's child back stack; if nothing changed, it pops without sending. Refresh shows the
 * overlay again and repeats the fetch.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class hide_private_fragment extends Fragment {

    private RippleView hide_show, hide_show2, hide_show3;
    private TextView saved_text, internet_connection;
    private TextView tags_text, save, connection_text;
    private ImageView refresh;
    private ProgressWheel progressWheel;
    private FragmentActivity fragmentActivity;
    /**
     * Overlay that covers the screen until a fetch succeeds; the refresh button shows it again.
     */
    LinearLayout round_to_round;
    /**
     * Last values received from the server. Save compares the visible texts against them to skip
     * an unchanged save. They are set only by a successful fetch; until then nothing is saved.
     */
    private String default_connection_text, default_tags_text, default_saved_text;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Used only to place the spotlight hint on the save button when the server returns no stored
     * values.
     */
    private linksAddress linksAddress_object;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.hide_private_fragment, container, false);
        round_to_round = linearLayout.findViewById(R.id.round_to_round);
        refresh = linearLayout.findViewById(R.id.refresh);
        hide_show = linearLayout.findViewById(R.id.hide_show);
        hide_show2 = linearLayout.findViewById(R.id.hide_show2);
        save = linearLayout.findViewById(R.id.save);
        hide_show3 = linearLayout.findViewById(R.id.hide_show3);
        connection_text = linearLayout.findViewById(R.id.connection_text);
        tags_text = linearLayout.findViewById(R.id.tags_text);
        saved_text = linearLayout.findViewById(R.id.saved_text);
        progressWheel = linearLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        internet_connection = linearLayout.findViewById(R.id.internet_connection);
        // The row listeners are registered before any fetch, so the rows can be tapped while
        // offline or still loading.
        onConnectionHide();
        onPhotoTagsHide();
        onSavedPhotoHide();
        linksAddress_object = new linksAddress();
        onRefresh();
        save_listener();
        // When offline, the defaults stay null, the overlay stays up and the offline text is
        // shown. Refresh is the only way to fetch again.
        NetworkInfo info = linksAddress.networkInfo(fragmentActivity);
        if (info != null && info.isConnected()) {
            fetch_and_insert_show_data();
        } else {
            internet_connection.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }
        return linearLayout;
    }

    /**
     * Points a spotlight hint at the save button. The listener it registers does nothing when the
     * spotlight is clicked.
     */
    private void spotLight_show_case(linksAddress linksAddress) {
        linksAddress.spotLightOnProfile(save, "108765", fragmentActivity, "click to save", "saved private info");
        linksAddress.setListener(new linksAddress.listener() {
            @Override
            public void clickedSpotlight(String id) {
            }
        });
    }

    private void save_listener() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When all three texts equal the loaded values (case-insensitive), the screen just
                // pops off the Dashbord child stack with no request. If the parent is null, it
                // falls through and saves anyway. Before a fetch has answered nothing was loaded,
                // so there is nothing to save either.
                if (default_connection_text == null || default_connection_text.equalsIgnoreCase(connection_text.getText().toString()) && default_saved_text.equalsIgnoreCase(saved_text.getText().toString()) && default_tags_text.equalsIgnoreCase(tags_text.getText().toString())) {
                    Dashbord dashbord = (Dashbord) hide_private_fragment.this.getParentFragment();
                    if (dashbord != null) {
                        dashbord.getChildFragmentManager().popBackStack();
                        return;
                    }
                }
                // A fresh loader is created for each press; the request itself runs in
                // save_all_hide_show_data.
                final CatLoadingView catLoadingView = new CatLoadingView();
                if (!catLoadingView.isVisible()) {
                    catLoadingView.show(hide_private_fragment.this.getChildFragmentManager(), "catLoadingView");
                    catLoadingView.setText(".");
                    // Outside touches cannot close the loader, so it stays until the request
                    // answers.
                    catLoadingView.setCanceledOnTouchOutside(false);
                    save_all_hide_show_data(catLoadingView);
                }
            }
        });
    }

    /**
     * Sends the three visible texts, read when the thread runs, together with the user id from
     * linksAddress.getUser_id. The reply is handled in the Retrofit callback.
     */
    private void save_all_hide_show_data(final CatLoadingView catLoadingView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("hide_show_connection", connection_text.getText().toString());
                map.put("hide_show_tags", tags_text.getText().toString());
                map.put("hide_show_saved", saved_text.getText().toString());
                // A fixed marker entry whose key and value are the same string.
                map.put("hide_show_frome_hide_show_fragment", "hide_show_frome_hide_show_fragment");
                map.put("user_id", String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                serviceGenerator.getRetrofit().create(serviceApi.class).hide_show_data_from_fragment(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // Only a successful response with a body pops this screen; anything else
                        // closes the loader and shows the error.
                        if (response.isSuccessful() && response.body() != null) {
                            catLoadingView.dismiss();
                            Dashbord dashbord = (Dashbord) hide_private_fragment.this.getParentFragment();
                            if (dashbord == null) return;
                            dashbord.getChildFragmentManager().popBackStack();
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        catLoadingView.dismiss();
                        Toast.makeText(fragmentActivity, "something went wrong try again later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the stored values with the user id as the value of
     * "fetch_and_insert_show_hide_data". Both the texts and the defaults are filled from the
     * reply.
     */
    private void fetch_and_insert_show_data() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_and_insert_show_hide_data", String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                serviceGenerator.getRetrofit().create(serviceApi.class).fetch_and_insert_show_data(map).enqueue(new Callback<List<success>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<success> successList = response.body();
                            // No stored row yet: all three values become "show", both on screen
                            // and as defaults, and the save hint is shown.
                            if (successList.isEmpty()) {
                                connection_text.setText("show");
                                saved_text.setText("show");
                                tags_text.setText("show");
                                default_connection_text = "show";
                                default_saved_text = "show";
                                default_tags_text = "show";
                                spotLight_show_case(linksAddress_object);
                            }
                            // Each row overwrites the texts and defaults, so the last row wins.
                            // With two rows, only the second row's values remain.
                            for (success success : successList) {
                                connection_text.setText(success.getConnection());
                                saved_text.setText(success.getSave());
                                tags_text.setText(success.getTags());
                                default_connection_text = success.getConnection();
                                default_saved_text = success.getSave();
                                default_tags_text = success.getTags();
                            }
                            // Hidden only after a successful reply. The wheel is not stopped on
                            // this path.
                            round_to_round.setVisibility(View.GONE);
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t) {
                        // As without a connection, the overlay stays up until a refresh succeeds.
                        progressWheel.setVisibility(View.GONE);
                        Toast.makeText(fragmentActivity, "something went wrong try again later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Each of the three rows opens the same dialog under the tag "show_hide_fragment", but puts
     * its current text under a different key: "hide_show_saved", "hide_show_tags" or
     * "hide_show_connection". The dialog cannot be cancelled, so it closes only through its own
     * controls.
     */
    private void onSavedPhotoHide() {
        hide_show3.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                show_hide_fragment show_hide_fragment = new show_hide_fragment();
                show_hide_fragment.show(hide_private_fragment.this.getChildFragmentManager(), "show_hide_fragment");
                Bundle args = new Bundle();
                args.putString("hide_show_saved", saved_text.getText().toString());
                show_hide_fragment.setArguments(args);
                show_hide_fragment.setCancelable(false);
            }
        });
    }

    private void onPhotoTagsHide() {
        hide_show2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                show_hide_fragment show_hide_fragment = new show_hide_fragment();
                show_hide_fragment.show(hide_private_fragment.this.getChildFragmentManager(), "show_hide_fragment");
                Bundle args = new Bundle();
                args.putString("hide_show_tags", tags_text.getText().toString());
                show_hide_fragment.setArguments(args);
                show_hide_fragment.setCancelable(false);
            }
        });
    }

    private void onConnectionHide() {
        hide_show.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                show_hide_fragment show_hide_fragment = new show_hide_fragment();
                show_hide_fragment.show(hide_private_fragment.this.getChildFragmentManager(), "show_hide_fragment");
                Bundle args = new Bundle();
                args.putString("hide_show_connection", connection_text.getText().toString());
                show_hide_fragment.setArguments(args);
                show_hide_fragment.setCancelable(false);
            }
        });
    }

    private void onRefresh() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                round_to_round.setVisibility(View.VISIBLE);
                NetworkInfo info = linksAddress.networkInfo(fragmentActivity);
                if (info != null && info.isConnected()) {
                    fetch_and_insert_show_data();
                } else {
                    internet_connection.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The three setters change only the visible text and leave the loaded defaults alone. The save
     * check then sees a difference, for example a saved text of "hide" against a loaded "show",
     * and sends a request.
     */
    public void setSaved(String savedText) {
        saved_text.setText(savedText);
    }

    public void setTags(String tags_text) {
        this.tags_text.setText(tags_text);
    }

    public void setConnection(String connection_text) {
        this.connection_text.setText(connection_text);
    }
}
