/*
 * Form screen for creating a page: the user types a page name, hash tags and details, and Next
 * stays disabled until the server has reported both the name and the hash tags as free. On every
 * edit, each text watcher shows the progress view, clears that field's approval flag and disables
 * Next. It then posts a checker runnable on the main-looper handler; a newer edit removes the
 * pending one first, so only the last edit in a burst is checked. A checker needs at least 4
 * characters and a connected network before it queries the server. The flags perfect_page_name and
 * perfect_hash_tags are shared, and each reply enables Next only when the other flag already reads
 * "perfect".
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.comix.overwatch.HiveProgressView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class createPages extends Fragment {

    private RippleView next,reset;
    private FragmentActivity fragmentActivity;
    private EditText page_name,page_details,hash_tags;
    /**
     * Approval flags: "perfect" after a reply saying the value is free, "" after any edit or a
     * reply saying it is taken, and null before the first reply.
     */
    private String perfect_page_name,perfect_hash_tags;
    private HiveProgressView progressView;
    private Handler handler;
    /**
     * The delays start at 0, so the first post after creation fires at once; each checker sets its
     * delay to 1000, so later posts wait one second.
     */
    private long last_text_edit , last_text_edit2;
    private int delay,delay2;

    private TextView next_text;
    private serviceApi serviceApi;
    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; it serves as the context for
        // toasts, colors, network lookups and the main looper.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout createLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_create_pages,container,false);
        next = createLayout.findViewById(R.id.next);
        reset = createLayout.findViewById(R.id.reset);
        page_name = createLayout.findViewById(R.id.page_name);
        page_details = createLayout.findViewById(R.id.page_details);
        hash_tags = createLayout.findViewById(R.id.hash_tags);
        progressView = createLayout.findViewById(R.id.progress_bar);
        next_text = createLayout.findViewById(R.id.next_text);
        // The handler runs on the main looper, so the checker runnables execute on the UI thread,
        // where they read the EditTexts.
        handler = new Handler(fragmentActivity.getMainLooper());

        serviceApi = linksAddress.retrofitOfService(fragmentActivity);

        // Listeners are wired only after every view is found, because their callbacks use those
        // fields.
        onNext();
        onReset();
        page_name_on_text_editor();
        hash_tags_on_text_editor();
        return createLayout;
    }

    private void hash_tags_on_text_editor() {

        // strip all whitespace from typed hash tags
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range is scanned, so pasting "a b\tc" inserts "abc", while
                // text already in the field is left alone.
                StringBuilder filtered = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char character = source.charAt(i);
                    if (!Character.isWhitespace(character)) {
                        filtered.append(character);
                    }
                }
                return filtered.toString();
            }
        };
        hash_tags.setFilters(new InputFilter[]{filter});
        hash_tags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                progressView.setVisibility(View.VISIBLE);
                hash_tags.setBackgroundResource(R.drawable.page_detail);
                // Dropping the pending check means a burst of keystrokes produces one request,
                // sent a delay after the last edit.
                handler.removeCallbacks(hash_tags_checker);
                // Any edit voids an earlier approval, and Next with it, until a fresh reply
                // comes back.
                perfect_hash_tags = "";
                next.setEnabled(false);
                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, such as after Reset, posts no check, so no request goes out and
                // Next stays disabled.
                if (s.length() > 0) {
                    last_text_edit2 = System.currentTimeMillis();
                    handler.postDelayed(hash_tags_checker, delay2);
                }
            }
        });
    }

    private Runnable page_name_checker = new Runnable() {
        public void run() {
            delay = 1000;
            last_text_edit = 0;
            // last_text_edit was just set to 0, so this compares the clock with 500 ms after the
            // epoch and check_page_name runs every time the runnable fires; the waiting itself
            // comes from removeCallbacks plus postDelayed in the watcher.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                check_page_name();
            }
        }
    };
    private Runnable hash_tags_checker = new Runnable() {
        public void run() {
            delay2 = 1000;
            last_text_edit2 = 0;
            // Same reasoning as the page-name checker: with last_text_edit2 at 0 the test holds
            // and check_hash_tags runs on every firing.
            if (System.currentTimeMillis() > (last_text_edit2 + delay2 - 500)) {
                check_hash_tags();
            }
        }
    };

    private void check_hash_tags() {
        // With fewer than 4 characters, e.g. "abc", or no connection, nothing is sent, and Next
        // stays disabled from the edit.
        if (hash_tags != null && hash_tags.getText().toString().length() >= 4) {
            NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
            if (networkInfo != null && networkInfo.isConnected()) {
                match_hash_tags();
            }
        }
    }
    private void check_page_name() {
        if (page_name != null && page_name.getText().toString().length() >= 4) {
            NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
            if (networkInfo != null && networkInfo.isConnected()) {
                match_page_name();
            }
        }
    }

    private void match_hash_tags() {
        // The map is built on a new thread, but enqueue is itself asynchronous, so the reply
        // arrives in the callback and not on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> stringMap = new HashMap<>();
                // The hash tags pass through linksAddress.getStringAddress, while the page name
                // goes out raw; both use the match_page_name endpoint and differ only in the map
                // key.
                stringMap.put("match_hash_tags",linksAddress.getStringAddress(hash_tags.getText().toString()));
                serviceApi.match_page_name(stringMap).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // A reply whose rename is "success" means the value is already registered;
                        // anything else, including a non-2xx status or an empty body, is treated
                        // as free.
                        if (response.isSuccessful() && response.body() != null && response.body().getRename().equalsIgnoreCase("success")){
                            Toasty.error(fragmentActivity,"this name is also registered",Toast.LENGTH_LONG,true).show();
                            hash_tags.setBackgroundResource(R.drawable.error_edittext_round);
                            next.setEnabled(false);

                            next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
                            perfect_hash_tags = "";

                        }
                        else {
                            perfect_hash_tags = "perfect";
                            // Next is enabled only when the page name was also approved, as in
                            // the page-name check below.
                            if (perfect_page_name !=null && perfect_page_name.equalsIgnoreCase("perfect")){
                                next.setEnabled(true);

                                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.black));
                            }
                            else {
                                next.setEnabled(false);

                                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
                            }
                            Toast.makeText(fragmentActivity, "perfect", Toast.LENGTH_SHORT).show();
                            progressView.setVisibility(View.GONE);
                            hash_tags.setBackgroundResource(R.drawable.comment_border_green);
                        }
                    }
                    // A failed call changes nothing, so the flag stays "" and Next stays disabled
                    // from the last edit.
                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });

            }
        }).start();
    }

    private void match_page_name() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> stringMap = new HashMap<>();
                stringMap.put("match_page_name",page_name.getText().toString());
                serviceApi.match_page_name(stringMap).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // Mirrors the hash-tag reply: "success" means the name is taken, and any
                        // other reply approves it.
                        if (response.isSuccessful() && response.body() != null && response.body().getRename().equalsIgnoreCase("success")){
                            Toasty.error(fragmentActivity,"this name is also registered",Toast.LENGTH_LONG,true).show();
                            page_name.setBackgroundResource(R.drawable.error_edittext_round);
                            next.setEnabled(false);

                            next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
                            perfect_page_name = "";

                        }
                        else {
                            perfect_page_name = "perfect";

                            // Both orders of arrival work: whichever reply comes second sees the
                            // other flag already set and enables Next.
                            if (perfect_hash_tags !=null && perfect_hash_tags.equalsIgnoreCase("perfect")){
                                next.setEnabled(true);

                                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.black));
                            }
                            else {
                                next.setEnabled(false);

                                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));

                            }
                            Toast.makeText(fragmentActivity, "perfect", Toast.LENGTH_SHORT).show();
                            progressView.setVisibility(View.GONE);
                            page_name.setBackgroundResource(R.drawable.comment_border_green);
                        }
                    }

                    // As with hash tags, a failed call leaves Next disabled until another edit
                    // triggers a new check.
                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    private void page_name_on_text_editor() {


        page_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                progressView.setVisibility(View.VISIBLE);
                page_name.setBackgroundResource(R.drawable.page_detail);
                // Same debounce as the hash tags, using page_name_checker and delay.
                handler.removeCallbacks(page_name_checker);
                perfect_page_name = "";
                next.setEnabled(false);
                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // The timestamp is overwritten by the checker before it is compared, so only
                    // delay affects when the check runs.
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(page_name_checker, delay);
                }
            }
        });
    }
    private void onReset() {
        reset.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // setText("") fires each watcher, which clears its flag, disables Next and shows
                // the progress view; empty text posts no check, so the progress view is hidden
                // last, after the setText calls.
                page_name.setBackgroundResource(R.drawable.page_detail);
                hash_tags.setBackgroundResource(R.drawable.page_detail);
                page_name.setText("");
                hash_tags.setText("");
                // page_details has no watcher, so clearing it touches no flag.
                page_details.setText("");

                next.setEnabled(false);

                next_text.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
                page_name.requestFocus();

                progressView.setVisibility(View.GONE);
            }
        });
    }
    private void onNext() {
        next.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

            // Next can only be tapped once both checks approved, because every edit and every
            // negative reply disables it.
            send_to_network();
            }
        });
    }

    /**
     * Sends name, hash tags, details and user id in one request. A reply without "success" is
     * logged, and it or a failed call is shown as an error.
     */
    private void send_to_network() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> stringMap = new HashMap<>();
                stringMap.put("write_page_name_on_server",page_name.getText().toString());
                // The hash tags are transformed here the same way as in match_hash_tags, so the
                // submitted value matches the one that was checked.
                stringMap.put("hash_tag",linksAddress.getStringAddress(hash_tags.getText().toString()));
                stringMap.put("page_detail",page_details.getText().toString());
                // The user id from linksAddress is sent as its decimal string form.
                stringMap.put("user_id",String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                serviceApi.match_page_name(stringMap).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getRename().equalsIgnoreCase("success")){

                        }else {
                            Log.i("server_side_error",""+ response);
                            // Passing a synthetic IOException with the status, e.g. "HTTP 500",
                            // reuses onFailure's toast as the single error path.
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toasty.error(fragmentActivity,"something went wrong try again",Toast.LENGTH_SHORT,true).show();
                    }
                });

            }
        }).start();
    }
}
