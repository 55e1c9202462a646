/*
 * Shows an edit screen, inside the parent_of_profile fragment, for one comment (position 0) or one
 * reply (any other position), taken from the "login", "position" and "previousPosition" arguments.
 * A text watcher keeps comment_value and the enabled state of the submit and delete buttons in
 * step with the box. Submit sends an update right away; delete first checks the network and asks
 * for confirmation. Both paths build a form map and send it through updateRequest. A "success"
 * answer hands login and submitOrDelete back to the parent and closes this screen; any other
 * outcome re-enables the buttons for a retry.
 */
package com.velrador.welcome.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class edit_of_reply_comment extends Fragment {
    private EditText commentText;
    private TextView delete , submit;
    /**
     * Set in onAttach, which runs before onCreateView, so every listener below can use it as the
     * Context.
     */
    private FragmentActivity fragmentActivity;
    protected login login;
    /**
     * submitOrDelete is 1 once an update is sent and 2 once a delete is confirmed, and it tells
     * the parent which action succeeded; it stays 0 until one of them starts.
     */
    private int position , submitOrDelete;
    protected int previousPosition;
    protected parent_of_profile parent_of_profile;
    private ImageView goBack;
    /**
     * Kept current by the watcher in writeOnEditText and reread on submit; it is also written into
     * login when the request succeeds.
     */
    private String comment_value = "";
    private ConnectivityManager connectivityManager;
    private ProgressBar progressBar;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout =(LinearLayout) inflater.inflate(R.layout.edit_of_reply_comment_xml, container , false);
        progressBar = linearLayout.findViewById(R.id.progress);
        commentText = linearLayout.findViewById(R.id.commentText);
        delete  = linearLayout.findViewById(R.id.delete);
              submit = linearLayout.findViewById(R.id.submit);
        goBack = linearLayout.findViewById(R.id.goBack);
        parent_of_profile = (parent_of_profile) getParentFragment();
        connectivityManager = (ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        login = getArguments().getParcelable("login");
        position = getArguments().getInt("position");
        previousPosition = getArguments().getInt("previousPosition");
        // The watcher is attached before the text is prefilled, so the setText call in
        // valueAssignOnComment_text fires it; comment_value and both buttons then start out
        // matching the existing text, and an empty existing text leaves both buttons greyed out.
        writeOnEditText();
        valueAssignOnComment_text(login);
        goBackPlease();
        clickOnSubmit();
        clickOnDelete();
        return linearLayout;
    }

    private void goBackPlease() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.getBackLayout();
            }
        });
    }

    private void clickOnDelete() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the dialog opens, so no confirmation is shown
                // while offline.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected()) {
                    Map<String, String> data = new HashMap<>();
                    // The keys choose the comment or reply endpoint action; for example position 0
                    // with comment id 42 gives {updateOrDeleteRequest=delete, comment_id=42}.
                    if(position == 0  ) {
                        data.put("updateOrDeleteRequest", "delete");
                        data.put("comment_id" , String.valueOf(login.getComment_id()));
                    } else  {
                        data.put("updateOrDeleteReplyCommentRequest" , "delete");
                        data.put("reply_id" , String.valueOf(login.getReply_id()));
                    }

                    showAlertDialog(data);
                } else {
                    Toasty.error(fragmentActivity, "check your connection then try again", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    private void showAlertDialog(final Map<String, String> data) {
        // set dialog box and set some parameters
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragmentActivity);
        dialog.setTitle("confirmation");
        dialog.setMessage("Are you sure? you want to delete comment");
        // With this set, back or a touch outside cannot close the dialog; only yes or no can.
        dialog.setCancelable(false);
        // on yes, lock the buttons and send the delete request
        dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                // set some view disable or not clickable like delete and submit because user clicks on them
                delete.setEnabled(false);
                delete.setTextColor(Color.parseColor("#828282"));
                submit.setEnabled(false);
                submitOrDelete = 2;
                submit.setTextColor(Color.parseColor("#828282"));
                // send request for update or delete
                updateRequest(data);
            }
        });
        // if user clicks no then nothing to do
        dialog.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    private void clickOnSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment_value = commentText.getText().toString().trim();
                // if comment text is not change and user update it then do nothing
                if(login.getComment_text() != null && login.getComment_text().equalsIgnoreCase(comment_value)) {
                    parent_of_profile.getBackLayout();
                } else {
                    // comment_value is initial store "" and assign value in comment text when text changes or anything happen
                    if(comment_value != null && comment_value.equalsIgnoreCase("")) {
                        Toasty.error(fragmentActivity, "please fill value", Toast.LENGTH_SHORT, true).show();
                    } else {

                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if(networkInfo != null && networkInfo.isConnected()) {
                            // show progress and lock the buttons so the user can't click again
                            progressBar.setVisibility(View.VISIBLE);
                            // set some view disable or not clickable like delete and submit because user clicks on them
                            delete.setEnabled(false);
                            delete.setTextColor(Color.parseColor("#828282"));
                            submit.setEnabled(false);
                            submitOrDelete = 1;
                            submit.setTextColor(Color.parseColor("#828282"));
                            Map<String, String> data = new HashMap<>();
                            // This mirrors the delete map but adds the trimmed new text under a
                            // key that matches the comment or reply action.
                            if(position == 0  ) {
                                data.put("update_comment_value" , comment_value);
                                data.put("updateOrDeleteRequest", "update");
                                data.put("comment_id" , String.valueOf(login.getComment_id()));
                            } else  {
                                data.put("update_reply_comment_value" , comment_value);
                                data.put("updateOrDeleteReplyCommentRequest" , "update");
                                data.put("reply_id" , String.valueOf(login.getReply_id()));
                            }

                            updateRequest(data);
                        }
                        else {
                            Toasty.error(fragmentActivity , "check your internet connection" , Toast.LENGTH_SHORT , true).show();
                        }
                    }
                }
            }
        });
    }

    private void updateRequest(Map<String, String> data) {
        // Each call builds a fresh service proxy; enqueue runs the request off the main thread and
        // delivers the callbacks to the Android main thread, so views can be touched inside them.
        serviceApi serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
        Call<success> call = serviceApi.updateRequest(data);
        call.enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                // Only a "success" answer updates login, notifies the parent and goes back; a
                // server error, another answer or an empty body keeps this screen open as
                // onFailure does.
                if(response.isSuccessful() && response.body() != null) {
                    if(response.body().getRename().equalsIgnoreCase("success")) {
                        // comment_value is stored for both update and delete; for a delete it
                        // holds whatever text was in the box at the time.
                        login.setComment_text(comment_value);
                        if(position == 0  ) {
                            // A top-level comment is reported twice: by previousPosition to the
                            // comment list and by position to the reply data. A reply is reported
                            // only through transferReplyData.
                            parent_of_profile.transferPositionAndLogin(previousPosition, login, submitOrDelete);
                            parent_of_profile.transferReplyData(position , login, submitOrDelete);
                        }
                        else
                            parent_of_profile.transferReplyData(position , login, submitOrDelete);
                        parent_of_profile.getBackLayout();
                    } else {
                        Log.i("server_side_error" , "" + response);
                        // The server's own answer text is wrapped as an exception so that refused
                        // answers share the button-restoring path in onFailure.
                        onFailure(call , new IOException("" + response.body().getRename()));
                    }
                } else {
                    Log.i("server_side_error" , "" + response);
                    onFailure(call , new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                // A transport failure or a refused answer restores the enabled state and colors
                // that writeOnEditText uses, so the user can retry.
                progressBar.setVisibility(View.GONE);
                // enable delete and submit again so the user can retry
                delete.setEnabled(true);
                delete.setTextColor(ContextCompat.getColor(fragmentActivity , R.color.light_red));
                submit.setEnabled(true);
                submit.setTextColor(ContextCompat.getColor(fragmentActivity , R.color.black));
            }
        });
    }

    private void valueAssignOnComment_text(login login) {
        commentText.setText(login.getComment_text());
        commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the request until the view has been handled in the next UI pass,
                // when the field can take input. The listener runs on both gaining and losing
                // focus.
                commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT); // SHOW_IMPLICIT
                    }
                });
            }
        });
        // Asking for focus after the listener is in place triggers it, so the keyboard opens as
        // soon as the screen appears.
        commentText.requestFocus();
    }

    @Override
    public void onDestroy() {
        InputMethodManager inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT); // SHOW_IMPLICIT
        // The parent reloads its reply counts every time this fragment is destroyed, whether or
        // not a request was made.
        parent_of_profile.reloadReplyCommentsInNumber();
        super.onDestroy();
    }

    private void writeOnEditText() {
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The text is trimmed, so a box holding only spaces counts as empty and greys out
                // both buttons, using the same colours as a running request.
                comment_value = commentText.getText().toString().trim();
                if(comment_value.equalsIgnoreCase("")) {
                    submit.setEnabled(false);
                    delete.setEnabled(false);
                    submit.setTextColor(Color.parseColor("#828282"));
                    delete.setTextColor(Color.parseColor("#828282"));
                } else {
                    submit.setEnabled(true);
                    delete.setEnabled(true);
                    submit.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
                    delete.setTextColor(ContextCompat.getColor(fragmentActivity , R.color.light_red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
