/*
 * Drives the connection-request dialogs and the server calls behind them, for either a profile's
 * views or a notification row bean. Each dialog method asks for confirmation and updates the
 * caller's ToggleButton, count TextView or noticeBeanClass according to the choice. It then sends
 * the change through action_on_request, which posts search id, user id, a millisecond timestamp
 * and an action of "delete" or "respond" to one endpoint from a background thread. In the three
 * request dialogs the confirm button acts only while a network is connected; otherwise it does
 * nothing and the dialog stays open. The class keeps no state of its own, and every change lands
 * in the views and beans passed in.
 */
package com.velrador.welcome.myapplication;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields.
 */
class connection_request_action {



    /**
     * Asks before deleting the request between user_id and search_id. When online, confirm
     * unchecks the toggle, sends a "delete" action and closes the dialog. If a row bean is given,
     * confirm also resets it to the "Request"/"Empty" state.
     */
    static void delete_request(final FragmentActivity fragmentActivity, final ToggleButton connection_dialog_show,
                               final serviceApi sApi, final int user_id, final int search_id, final noticeBeanClass noticeBeanClass,
                               final notificationAdapter adapter){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete Request")
                .setContentText("Are you sure?")
                .setConfirmText("Yes,delete it!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        // A null result is treated the same as a disconnected network.
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()){

                            // The toggle is unchecked before the server call so the UI shows the
                            // deleted state at once; the call's reply is only logged and never
                            // changes it back.
                            connection_dialog_show.setChecked(false);

                            // request is null for a delete, so no request_data key is sent.
                            action_on_request(sApi, search_id,user_id,"delete",null,fragmentActivity);
                            sweetAlertDialog.dismissWithAnimation();

                            if (noticeBeanClass != null){
                                noticeBeanClass.setStr_request("Request");
                                noticeBeanClass.setChecked(false);
                                noticeBeanClass.setConnection_request("Empty");
                                // Refreshes the list so the row redraws from the reset bean.
                                adapter.notifyDataSetChanged();
                                // The accepting, accept_id and send_id fields are reset only when
                                // isLikes_method is true; other rows keep their values.
                                if (noticeBeanClass.isLikes_method()){
                                    noticeBeanClass.setAccepting("");
                                    noticeBeanClass.setAccept_id(0);
                                    noticeBeanClass.setSend_id(0);
                                }
                            }

                        }

                    }
                })
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Cancel keeps the request, so the toggle goes back to checked.
                        connection_dialog_show.setChecked(true);
                    }
                });

        // Not cancelable, so back or an outside touch cannot close the dialog without going
        // through a button and its toggle update.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

    }

    /**
     * Sends one connection action to delete_connection_request on a new thread, for both deletes
     * and responses. The reply is only logged, so callers update their UI before the call and do
     * not wait for it.
     */
    private static void action_on_request(final serviceApi sApi, final int search_id,
                                          final int user_id, final String action,final String request,final FragmentActivity fragmentActivity){

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map1 = new HashMap<>();
                // Both the delete and respond actions send the search id under this same key.
                map1.put("delete_connection_request_search_id",String.valueOf(search_id));

                map1.put("user_id",String.valueOf(user_id));
                // Date.getTime gives milliseconds since the epoch, sent as a decimal string.
                map1.put("mktime", String.valueOf(new Date().getTime()));
                map1.put("action", action);
                if (request != null){
                    map1.put("request_data", request);
                }

                // enqueue returns at once and runs the call asynchronously, so the thread ends
                // right after this line.
                sApi.delete_connection_request(map1).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // A reply counts as success only with a 2xx status, a body, and getRename
                        // equal to "success" in any letter case.
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getRename().equalsIgnoreCase("success")) {
                            Log.i("delete","yes");
                        }else {
                            Log.i("delete","yes"+response);
                        }


                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });

            }
        }).start();


    }
    /**
     * Confirming opens the respond_connection_request dialog with request as its "request"
     * argument. Only a checked result counts as accepted. The cancel button is labelled "Delete"
     * and deletes the request.
     */
    public static void respond_request(final TextView connections, final FragmentActivity fragmentActivity, final ToggleButton
            connection_dialog_show, final serviceApi sa, final int user_id,
                               final int search_id,String str_request, final noticeBeanClass noticeBeanClass,
                               final notificationAdapter adapter, final FragmentManager fragmentManager, final String request) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("confirm Request")
                .setContentText("Are you sure?")
                .setConfirmText("Yes,confirm it!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            sweetAlertDialog.dismissWithAnimation();
                           // The response dialog is shown as a non-cancelable DialogFragment, so
                           // back or an outside touch does not close it; its result arrives
                           // through the listener set below.
                           final respond_connection_request rcr = new respond_connection_request();
                            rcr.show(fragmentManager, "respond_connection_request");
                            rcr.setCancelable(false);
                            Bundle bundle = new Bundle();
                            // The caller's request string is handed on under the "request" key.
                            bundle.putString("request", request);
                            rcr.setArguments(bundle);
                            rcr.setListener(new respond_connection_request.Listener() {
                                @Override
                                public void listener(boolean isChecked,String response) {
                                    if (isChecked) {
                                        // When a connections TextView is given it takes precedence
                                        // over the bean; with neither, only the server call below
                                        // runs.
                                        if (connections != null) {
                                            // Parses the shown count and adds one, e.g. "12"
                                            // becomes "13"; a text that is not an integer makes
                                            // parseInt throw NumberFormatException.
                                            int connectionNumber = Integer.parseInt(connections.getText().toString()) + 1;
                                            connections.setText(String.valueOf(connectionNumber));
                                            connection_dialog_show.setChecked(true);
                                            // Sets the toggle label to "Connect" for the accepted
                                            // state.
                                            connection_dialog_show.setText("Connect");
                                        } else if (noticeBeanClass != null) {
                                           noticeBeanClass.setStr_request("Connect");
                                           noticeBeanClass.setChecked(true);
                                            // Stores the dialog's response string on the bean in
                                            // place of "Empty".
                                            noticeBeanClass.setConnection_request(response);
                                            adapter.notifyDataSetChanged();

                                            if (noticeBeanClass.isLikes_method()){
                                                // Likes-method rows also record "accept" as their
                                                // accepting state.
                                                noticeBeanClass.setAccepting("accept");
                                            }

                                        }

                                         // Sends the accepted response as request_data with the
                                         // "respond" action, after the local update, whichever
                                         // view was changed.
                                         action_on_request(sa, search_id, user_id,"respond", response, fragmentActivity);

                                    }
                                }
                            });

                        }

                    }
                })
                .setCancelButton("Delete", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The Delete button skips the network check that the confirm path makes,
                        // and applies the same reset as delete_request.
                        sweetAlertDialog.dismissWithAnimation();

                        connection_dialog_show.setChecked(false);
                        action_on_request(sa, search_id, user_id, "delete", null, fragmentActivity);
                        if (noticeBeanClass != null){
                            noticeBeanClass.setStr_request("Request");
                            noticeBeanClass.setChecked(false);
                            noticeBeanClass.setConnection_request("Empty");
                            adapter.notifyDataSetChanged();
                            if (noticeBeanClass.isLikes_method()){
                                noticeBeanClass.setAccepting("");
                                noticeBeanClass.setAccept_id(0);
                                noticeBeanClass.setSend_id(0);
                            }
                        }

                    }
                });

        // Unlike the other dialogs, this one may be dismissed by back or an outside touch, which
        // leaves the toggle and bean unchanged.
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.show();

    }


    /**
     * Confirms deleting the request between user_id and search_id. When online, confirm unchecks
     * the toggle and sends "delete". It then either lowers the connections count by one or, when
     * no TextView is given but an adapter is, resets the bean as delete_request does. Cancel
     * re-checks the toggle and restores its label to str_request.
     */
    public static void connect_request(final TextView connections, final FragmentActivity fragmentActivity, final ToggleButton
            connection_dialog_show, final serviceApi sa, final int user_id, final int search_id,
                                       final String str_request,final noticeBeanClass noticeBeanClass,final notificationAdapter adapter) {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete Request")
                .setContentText("Are you sure?")
                .setConfirmText("Yes,delete it!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            sweetAlertDialog.dismissWithAnimation();
                            connection_dialog_show.setChecked(false);
                            action_on_request(sa, search_id, user_id, "delete", null, fragmentActivity);
                            if (connections != null) {

                                // Subtracts one from the shown count, e.g. "13" becomes "12"; the
                                // text must be an integer or parseInt throws.
                                int connectionNumber = Integer.parseInt(connections.getText().toString()) - 1;
                                connections.setText(String.valueOf(connectionNumber));

                            } else if (adapter != null) {
                                noticeBeanClass.setStr_request("Request");
                                noticeBeanClass.setChecked(false);
                                noticeBeanClass.setConnection_request("Empty");
                                adapter.notifyDataSetChanged();
                                if (noticeBeanClass.isLikes_method()){
                                    noticeBeanClass.setAccepting("");
                                    noticeBeanClass.setAccept_id(0);
                                    noticeBeanClass.setSend_id(0);
                                }
                            }

                        }

                    }
                })
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        connection_dialog_show.setChecked(true);
                        // Puts back the label the caller gave, since the confirm path does not set
                        // one.
                        connection_dialog_show.setText(str_request);
                    }
                });

        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

    }


    /**
     * Posts feedback_text with the stored user id from a background thread. The network check,
     * user id lookup and service creation all run on that thread. When offline, the method returns
     * without sending anything or telling the user. Each reply is shown as a short toast: a
     * thank-you on success, otherwise the response or the error message.
     */
    public static void sendFeedBackOnServer(final String feedback_text,final FragmentActivity fragmentActivity){

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                int user_id = linksAddress.getUser_id(fragmentActivity);
                serviceApi serviceApi = linksAddress.retrofitOfService(fragmentActivity);
                Map<String, String> map1 = new HashMap<>();
                map1.put("user_id",String.valueOf(user_id));

                // String.valueOf turns a null feedback_text into the text "null" rather than
                // failing.
                map1.put("send_feedback_on_server",String.valueOf(feedback_text));

                if(networkInfo != null && networkInfo.isConnected()){

                    serviceApi.send_feedback_on_server(map1).enqueue(new Callback<success>() {
                        @Override
                        public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().getRename().equalsIgnoreCase("success")) {
                                Toast.makeText(fragmentActivity, "Thanks For Feedback! Robin Get you Reply Soon", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(fragmentActivity, ""+response, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                            Toast.makeText(fragmentActivity, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Opens the connectionList dialog for search_id and applies its result to a profile's
     * connection toggle, follow toggle and follower count. The work is posted to the UI thread, so
     * callers may be on a worker thread.
     */
    static void sendRequestOnServer(final FragmentActivity fragmentActivity, final ToggleButton send_follow_request,
                                    final int search_id, final ToggleButton connection_dialog_show,final TextView followers){

        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final connectionList cl = new connectionList();
                cl.show(fragmentActivity.getSupportFragmentManager(),"connectionTag");
                cl.setCancelable(false);
                Bundle bundle = new Bundle();
                // The follow state goes in as the text "true" or "false", not as a boolean extra.
                bundle.putString("checked",String.valueOf(send_follow_request.isChecked()));
                bundle.putInt("search_id",search_id);
                cl.setArguments(bundle);
                cl.setListener(new connectionList.Listener() {
                    @Override
                    public void setConnectionValue(boolean isChecked ,String response) {
                        // A declined dialog unchecks the connection toggle and leaves following
                        // untouched.
                        if (!isChecked){
                            connection_dialog_show.setChecked(false);
                            return;
                        }

                        connection_dialog_show.setChecked(true);
                        // A sent request also follows. If not yet following, the follow toggle is
                        // checked and the followers count goes up by one, e.g. "7" to "8"; an
                        // existing follow leaves the count as is.
                        if (!send_follow_request.isChecked()){
                            send_follow_request.setChecked(true);
                            String s = String.valueOf(Integer.parseInt(followers.getText().toString()) + 1);
                            followers.setText(s);
                        }

                    }
                });
            }
        });
    }

    /**
     * Notification-list version of sendRequestOnServer. The current connection state comes in as a
     * boolean rather than from a toggle, and the result goes into the row bean rather than into
     * views.
     */
    static void sendRequestOnServerOnNotification(final FragmentActivity fragmentActivity, final boolean checkConnection,
                                           final int search_id,final ToggleButton connectionDialog,final noticeBeanClass noticeBeanClass,
                                           final notificationAdapter notificationAdapter){
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final connectionList cl = new connectionList();
                cl.show(fragmentActivity.getSupportFragmentManager(),"connectionTag");
                cl.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putString("checked",String.valueOf(checkConnection));
                bundle.putInt("search_id",search_id);
                cl.setArguments(bundle);
                cl.setListener(new connectionList.Listener() {
                    @Override
                    public void setConnectionValue(boolean isChecked ,String response) {
                        if (isChecked){
                            // A sent request marks the row "Send", stores the dialog's response
                            // and checks it. Likes-method rows also store the current user as
                            // sender and "pending" as accepting.
                            noticeBeanClass.setStr_request("Send");
                            noticeBeanClass.setConnection_request(response);
                            noticeBeanClass.setChecked(true);
                            if (noticeBeanClass.isLikes_method()) {
                                int user_id = linksAddress.getUser_id(fragmentActivity);
                                noticeBeanClass.setSend_id(user_id);
                                noticeBeanClass.setAccepting("pending");
                            }

                        }

                        // The adapter is refreshed whether or not a request was sent; posting to
                        // the UI thread keeps the refresh there wherever the listener is called
                        // from.
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notificationAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }


}
