/*
 * A dialog that loads another person's connection kinds, lets the viewer toggle rows, and posts
 * the chosen ones. The kinds come from sqlite on a background thread or, when none are stored,
 * from a serviceOfProfile broadcast; either way attach_array_on_array_adapter fills the list on
 * the main thread. Selected positions live in listChoice, which drives the send button, and every
 * ending (success, refusal, failure or cancel) calls the listener once and closes the dialog.
 */
package com.velrador.welcome.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A dialog that lists the connection kinds of the person "search_id" (their friend_list_value,
 * kept in sqlite by serviceOfProfile). The user picks the ones that apply and the request is sent
 * with insert_connection_data; the result goes back through setListener (false on cancel or on a
 * failed request). respond_connection_request is the dialog for the other side.
 */
public class connectionList extends DialogFragment {

    private ListView listView;
    private TextView showText, add_list, cancel_dialog;
    private ProgressBar progressBar;
    private FragmentActivity fragmentActivity;
    private ArrayList<String> arrayList;
    /**
     * Holds the positions of the selected rows, in the order they were tapped.
     */
    private ArrayList<Integer> listChoice;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Must be set before the user can send or cancel, since every ending calls it.
     */
    private Listener listener;
    /**
     * Registered in load_connection_list and unregistered in onDestroyView; cleared there so a
     * second destroy does not unregister it again.
     */
    private BroadcastReceiver receiver;
    private int search_id;
    /**
     * Sent with the request; "false" is used when the argument or the whole bundle is missing.
     */
    private String checked;

    public interface Listener {
        void setConnectionValue(boolean isChecked, String response);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_connection_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // "checked" is "true" when the viewer already follows this person.
            checked = bundle.getString("checked", "false");
            // Without the argument search_id is -1, and that id is used for the sqlite lookup, the
            // service and the request.
            search_id = bundle.getInt("search_id", -1);
        }

        listView = linearLayout.findViewById(R.id.listView);
        showText = linearLayout.findViewById(R.id.showText);
        progressBar = linearLayout.findViewById(R.id.progress_bar);
        add_list = linearLayout.findViewById(R.id.add_list);
        cancel_dialog = linearLayout.findViewById(R.id.cancel_dialog);
        arrayList = new ArrayList<>();
        listChoice = new ArrayList<>();

        // Rows are inflated from list_xml with the text put in its R.id.text view; the adapter
        // shares arrayList, so filling the list only needs notifyDataSetChanged.
        arrayAdapter = new ArrayAdapter<>(fragmentActivity, R.layout.list_xml, R.id.text, arrayList);
        listView.setAdapter(arrayAdapter);
        // Send starts disabled and is enabled only by the row click listener once a row is
        // selected.
        add_list.setEnabled(false);

        cancel_dialog_active();
        listView_click_listener();
        send_request();
        load_connection_list();
        return linearLayout;
    }

    /**
     * Reads the person's kinds from sqlite. If serviceOfProfile has not stored them yet, it is
     * started and its "connectionList" broadcast fills the list.
     */
    private void load_connection_list() {
        // The receiver is registered before the thread starts, so a broadcast from the service the
        // thread may start cannot be missed.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                attach_array_on_array_adapter(intent.getStringExtra("friend_list"));
            }
        };
        fragmentActivity.registerReceiver(receiver, new IntentFilter("connectionList"));

        // The sqlite read runs off the main thread; only the list update goes back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                final profileSqliteBeanClass profs = sqliteManager.getConnectionList(String.valueOf(search_id));
                sqliteManager.close();
                if (profs.getCount() > 0) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attach_array_on_array_adapter(profs.getFriend_list_value());
                        }
                    });
                } else {
                    // Nothing stored yet: the service is asked to fetch this person, and its
                    // broadcast reaches the receiver above.
                    Intent intent = new Intent(fragmentActivity, serviceOfProfile.class);
                    intent.putExtra("search_id", search_id);
                    fragmentActivity.startService(intent);
                }
            }
        }).start();
    }

    /**
     * Turns a comma list into rows and switches between the list and the empty message; a null
     * list counts as empty.
     */
    private void attach_array_on_array_adapter(String get) {
        // The broadcast or the thread's runnable can arrive after the dialog was closed; then the
        // views are not touched.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        arrayList.clear();
        // Selections are cleared with the rows, because old positions could point at different
        // kinds or past the end of the new list.
        listChoice.clear();
        if (get != null) {
            // Items are trimmed and empty ones dropped, for example "Friend, ,Sister " gives
            // Friend and Sister.
            for (String s : get.split(",")) {
                if (!TextUtils.isEmpty(s.trim())) arrayList.add(s.trim());
            }
        }
        arrayAdapter.notifyDataSetChanged();
        if (arrayList.isEmpty()) {
            showText.setText("this person has no connection list yet");
            listView.setVisibility(View.GONE);
        } else {
            showText.setText("what is this person to you?");
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void listView_click_listener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on a row removes its position, so listChoice holds each position at
                // most once.
                if (listChoice.contains(position)) {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    // Removes by value. remove(int) would remove by index instead.
                    listChoice.remove(Integer.valueOf(position));
                } else {
                    listChoice.add(position);
                    view.setBackgroundColor(Color.parseColor("#e0e0e0"));
                }
                // "Send" is enabled only while at least one row is selected.
                if (listChoice.isEmpty()) {
                    add_list.setEnabled(false);
                    add_list.setTextColor(Color.parseColor("#828282"));
                } else {
                    add_list.setEnabled(true);
                    add_list.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    private void send_request() {
        add_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here, although the button is disabled while nothing is selected.
                if (listChoice.isEmpty()) return;
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo == null || !networkInfo.isConnected()) {
                    Toasty.error(fragmentActivity, "No Internet Connection", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // The kinds in tap order, for example "Friend,Sister".
                StringBuilder getData = new StringBuilder();
                for (Integer i : listChoice) {
                    if (getData.length() > 0) getData.append(",");
                    getData.append(arrayList.get(i));
                }
                insert_connection_data(getData.toString());
            }
        });
    }

    private void insert_connection_data(final String value) {
        // Disabled so that one request is sent at a time; it is not enabled again, since every
        // reply closes the dialog.
        add_list.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("insert_connection_data", value);
        map.put("user_id", String.valueOf(linksAddress.getUser_id(fragmentActivity)));
        map.put("search_id", String.valueOf(search_id));
        map.put("checked", checked == null ? "false" : checked);
        // mktime is the current time in milliseconds since the epoch.
        map.put("mktime", String.valueOf(new Date().getTime()));
        linksAddress.retrofitOfService(fragmentActivity).insert_connection_data(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                // Success needs rename equal to "success" in any case; the listener then gets the
                // joined kinds.
                if (response.isSuccessful() && response.body() != null && response.body().getRename() != null
                        && response.body().getRename().equalsIgnoreCase("success")) {
                    listener.setConnectionValue(true, value);
                } else {
                    Toasty.error(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
                    listener.setConnectionValue(false, null);
                }
                // dismissAllowingStateLoss, because the reply can come after the activity saved
                // its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                Toasty.error(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
                listener.setConnectionValue(false, null);
                dismissAllowingStateLoss();
            }
        });
    }

    private void cancel_dialog_active() {
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports false with a null value.
                listener.setConnectionValue(false, null);
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered on the activity, so it is removed with this view; otherwise
        // it would outlive the dialog.
        if (receiver != null) {
            fragmentActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }
}
