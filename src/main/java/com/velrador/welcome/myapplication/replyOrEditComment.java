/*
 * Shows one comment as the first row of a list and, depending on an argument, either lets the user
 * post replies under it or edit or delete its text. Its inputs come from the arguments bundle: a
 * parcelled login, a mode, the comment's position in the parent's list, and image ids and url.
 * Requests go through a Retrofit service, and results go back to the enclosing parent_of_profile
 * fragment through its methods. The shared arrayList puts the comment at index 0 and replies after
 * it, so every reply count is computed as size minus one. The parent calls back into
 * setPositionOfeditOfProfile and reloadCountOfReply, which change the same list the adapter shows.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one comment at index 0 and either a reply box (editOrReply 1, with replies loaded below) or an
 * edit panel (editOrReply 0) for its text.
 */
public class replyOrEditComment extends Fragment {

    private ImageView send, speechVoice;
    private EditText commentBox;
    private listAdapter listAdapter;
    private ArrayList<login> arrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * comment_id is copied from the passed login. signedInUserId is read from the "SpecialId"
     * preference and is -1 when that key is absent.
     */
    private int comment_id, signedInUserId;
    private FragmentActivity fragmentActivity;
    private EditText comment_text;
    private TextView submit, delete;
    private ConnectivityManager connectivityManager;
    private ProgressBar progressBar;
    /**
     * submitOrDelete is 1 for an update and 2 for a delete. It is set just before updateRequest
     * runs, and the success path passes it to the parent. position is the comment's index in the
     * parent's list, taken from the arguments.
     */
    private int submitOrDelete, user_id, position, image_id, uploaded_image_id;
    private parent_of_profile parent_of_profile;
    /**
     * Holds the trimmed text of the edit field. It is refreshed on each keystroke and on submit,
     * and a successful update writes it into login.
     */
    private String comment_value = "";
    /**
     * Bound to the main looper so the reply callback can post list updates onto the UI thread
     * after a delay.
     */
    private Handler handler;
    private String image_url;
    /**
     * The most recent locally added reply row. The server callback later fills in its reply id or
     * removes it.
     */
    private  login loginOfState;
    /**
     * 1 means reply mode and 0 means edit mode. It is read from the "unKnown" argument, and any
     * other value sets up neither panel's listeners.
     */
    protected int editOrReply;
    private TextView heading;
    private ImageView goBack;
    protected login login;
    private String comment;
    private serviceApi serviceApi;
    /**
     * A copy of position that is handed to the parent when a row on this screen is opened for
     * editing.
     */
    protected int previousPosition;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentActivity = (FragmentActivity) context;

    }

    /**
     * Inflates the layout, reads the arguments and builds the list with the comment at index 0,
     * then wires one of two panels by mode. The arguments must carry a login, because
     * getComment_id is called on it without a null check.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate
                (R.layout.reply_or_edit_comment, container, false);
        // The fragment must be nested inside a parent_of_profile, because every navigation and
        // result call goes through this cast.
        parent_of_profile = (parent_of_profile) getParentFragment();
        speechVoice = linearLayout.findViewById(R.id.speechVoice);
        send = linearLayout.findViewById(R.id.send);
        RelativeLayout replyPanel = linearLayout.findViewById(R.id.relativeOfRecyclerview);
        RelativeLayout editPanel = linearLayout.findViewById(R.id.relativeOEdit);
        comment_text = linearLayout.findViewById(R.id.commentText);
        submit = linearLayout.findViewById(R.id.submit);
        progressBar = linearLayout.findViewById(R.id.progress);
        delete = linearLayout.findViewById(R.id.delete);
        commentBox = linearLayout.findViewById(R.id.commentsBox);
        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle",
                Context.MODE_PRIVATE);
        user_id = sharedPreferences.getInt("SpecialId", -1);
        serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
        // Handler on the main looper, used by writeCommentOnServer to apply its result on the UI
        // thread.
        handler = new Handler(fragmentActivity.getMainLooper());

        Bundle args = getArguments();
        if (args != null) {
            login = args.getParcelable("login");
            editOrReply = args.getInt("unKnown");
            position = args.getInt("position");
            image_url = args.getString("image_url");
            image_id = args.getInt("image_id");
            uploaded_image_id = args.getInt("uploaded_image_id");
        }

        // Saved before any row is tapped, so that edits opened from this screen can report which
        // parent row they came from.
        previousPosition = position;
        arrayList = new ArrayList<>();
        comment_id = login.getComment_id();
        RecyclerView recyclerView = linearLayout.findViewById(R.id.recycler);
        linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new listAdapter(recyclerView, arrayList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setCommenting();
        listAdapter.setReplyOrEdit();
        SharedPreferences preferences = fragmentActivity.getSharedPreferences("optieagle",
                Context.MODE_PRIVATE);
        signedInUserId = preferences.getInt("SpecialId", -1);

        // The comment goes in first. fetch_whole_data_of_reply_from_server appends replies after
        // it, which keeps the comment at index 0.
        arrayList.add(0, login);
        listAdapter.notifyDataSetChanged();

        connectivityManager = (ConnectivityManager) fragmentActivity.getSystemService(Context
                .CONNECTIVITY_SERVICE);

        // The adapter callbacks are wired in both modes, so likes, profile taps and tag taps work
        // when editing as well as when replying.
        listenerOfAdapter();


        // Reply mode wires the voice button, the send-button state, sending and the reply fetch,
        // shows the reply panel and attaches the autocomplete popups to the reply box.
        if (editOrReply == 1) {
            clickOnSpeechVoice();
            ListenerOnCommentBox();
            sendCommentsOnServer();
            fetch_whole_data_of_reply_from_server();
            listAdapter.setReplying();
            editPanel.setVisibility(View.GONE);
            replyPanel.setVisibility(View.VISIBLE);
            auto_complete_listener(commentBox);
        } else if (editOrReply == 0) {
            replyPanel.setVisibility(View.GONE);
            editPanel.setVisibility(View.VISIBLE);

            // Edit mode fills the field with the current text before the text watcher is attached,
            // so the initial setText does not pass through writeOnEditText.
            valueAssignOnComment_text(login);
            writeOnEditText();
            clickOnSubmit();
            clickOnDelete();
            auto_complete_listener(comment_text);
        }
        heading = linearLayout.findViewById(R.id.heading);
        goBack = linearLayout.findViewById(R.id.goBack);
        // The heading views are looked up only after the mode branch, and setHeading derives the
        // title from the same mode value.
        setHeading(editOrReply);
        clickToGoBack();

        return linearLayout;
    }

    /**
     * Registers four adapter callbacks: taps on mentions and tags, taps on a profile, like toggles
     * with like lists, and the edit or reply action on a row.
     */
    private void listenerOfAdapter() {
        listAdapter.sethashTag(new listAdapter.hashTags() {
            @Override
            public void hashTags(String key, String value) {
                // A null key or value is ignored. Keys are compared without case: "mention" goes
                // to hashTagClass, and "hashTag" opens the tag layout in the parent with a null
                // second argument.
                if (key != null) {
                    if (key.equalsIgnoreCase("mention")) {
                        if (value == null) {
                            return;
                        }
                        hashTagClass.getMentionClasses(value, fragmentActivity, parent_of_profile);
                    } else if (key.equalsIgnoreCase("hashTag")) {
                        if (value == null) {
                            return;
                        }
                        parent_of_profile.loadHashTagLayout(value, null);
                    }
                }
            }
        });
        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int id, String userName, String name, String profile_pic) {
                // profile_pic is received but not forwarded; only the id, user name and name reach
                // the parent.
                parent_of_profile.loadProfile(id, userName, name);
            }
        });
        listAdapter.setLikesOnComment(new listAdapter.likesOnComment() {
            @Override
            public void toggleLikeOnComment(boolean isChecked, login login, int position) {
                Map<String, String> maps = new HashMap<>();
                maps.put("user_id", String.valueOf(signedInUserId));
                if (isChecked) { // insert likes on the comment
                    login.setCount_person_likes(login.getCount_person_likes() + 1);
                    login.setUserLikes_id(signedInUserId);
                    // position 0 targets the comment and any other value targets a reply. The
                    // same key carries "insert" or "delete".
                    if (position == 0) {
                        maps.put("insertCommentLikesOnServer", "insert");
                        maps.put("comment_id", String.valueOf(login.getComment_id()));
                    } else {
                        maps.put("insertReplyLikesOnServer", "insert");
                        maps.put("reply_id", String.valueOf(login.getReply_id()));
                    }
                } else {
                    login.setCount_person_likes(login.getCount_person_likes() - 1);
                    // delete likes of the person
                    login.setUserLikes_id(0);
                    if (position == 0) {
                        maps.put("insertCommentLikesOnServer", "delete");
                        maps.put("comment_id", String.valueOf(login.getComment_id()));
                    } else {
                        maps.put("insertReplyLikesOnServer", "delete");
                        maps.put("reply_id", String.valueOf(login.getReply_id()));
                    }
                }
                sendLikesOnComment(maps);
                // Refreshes the whole list so the new count shows at once, while the request is
                // still in flight.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void showTotalLikes(login login, int position) {
                // show comment likes
                if (position == 0) {
                    parent_of_profile.loadReplyShowCommentLikes(login.getComment_id(), "comment");
                } else {
                    parent_of_profile.loadReplyShowCommentLikes(login.getReply_id(), "reply");
                }
            }
        });
        listAdapter.setEditAndReply(new listAdapter.editOrReply() {
            @Override
            public void editAndReply(int type, login login, int position) {
                if (type == 0) { // edit
                    parent_of_profile.loadeditOfReplyComment(login, position, previousPosition);
                } else if (type == 1) {
                    commentBox.requestFocus();
                    ((InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(commentBox, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Sends a like insert or delete from a background thread, using Retrofit's asynchronous
     * enqueue. A "failed" answer is only logged, and a transport failure is ignored, so the
     * optimistic count is never rolled back.
     */
    private void sendLikesOnComment(final Map<String, String> map) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_delete_likes_on_comment(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null && response.body()
                                .getRename().equalsIgnoreCase("failed")) {
                                Log.i("server_side_error",""+response);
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
     * The network is checked before the confirmation dialog, so without a connection no dialog
     * appears and a toast is shown instead. The map carries only the action and the comment id.
     */
    private void clickOnDelete() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("updateOrDeleteRequest", "delete");
                    map.put("comment_id", String.valueOf(login.getComment_id()));
                    showAlertDialog(map);
                } else {
                    Toasty.error(fragmentActivity, "check your connection then try again", Toast
                            .LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must pick yes or no. Yes
     * disables both buttons and sets submitOrDelete to 2 before the request, so the success path
     * reports a deletion. No leaves everything unchanged.
     */
    private void showAlertDialog(final Map<String, String> map) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle("confirmation");
        builder.setMessage("Are you sure? you want to delete comment");
        builder.setCancelable(false);
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // starts progress bar.
                progressBar.setVisibility(View.VISIBLE);
                delete.setEnabled(false);
                delete.setTextColor(Color.parseColor("#828282"));

                submit.setEnabled(false);
                submitOrDelete = 2;
                submit.setTextColor(Color.parseColor("#828282"));

                updateRequest(map);
            }
        });

        builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();


    }

    /**
     * Submit compares the trimmed field with the stored text, ignoring case. For example, stored
     * "Nice pic" and typed "nice pic " count as unchanged, so the screen goes back without any
     * request. Otherwise it needs a connection, disables both buttons and sends an update.
     */
    private void clickOnSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment_value = comment_text.getText().toString().trim();
                // if the text is not updated we do not want to update it thus we will go to the
                // previous layout
                if (login.getComment_text() != null) {
                    if (login.getComment_text().equalsIgnoreCase(comment_value)) {
                        // means text is not updated
                        parent_of_profile.getBackLayout();
                        return;
                    }
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {

                    // starts progress bar.
                    progressBar.setVisibility(View.VISIBLE);
                    delete.setEnabled(false);
                    delete.setTextColor(Color.parseColor("#828282"));

                    submit.setEnabled(false);
                    // Marks this request as an update, so the parent receives action 1 on success.
                    submitOrDelete = 1;
                    submit.setTextColor(Color.parseColor("#828282"));

                    Map<String, String> map = new HashMap<>();
                    map.put("update_comment_value", comment_value);
                    map.put("updateOrDeleteRequest", "update");
                    map.put("comment_id", String.valueOf(login.getComment_id()));

                    updateRequest(map);

                } else {
                    Toasty.error(fragmentActivity, "check your internet connection", Toast
                            .LENGTH_SHORT, true).show();
                }
            }

        });

    }

    /**
     * One request path for both update and delete; the map decides which. Retrofit runs the
     * Android callbacks on the main thread, so views can be touched here directly.
     */
    private void updateRequest(final Map<String, String> map) {
        serviceApi.updateRequest(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                // Only a "success" answer stores comment_value locally, passes it to the parent and
                // goes back; any other answer keeps the screen open as a transport failure does.
                if (response.isSuccessful() && response.body() != null && response.body()
                        .getRename().equalsIgnoreCase("success")) {
                    // update the local value.
                    login.setComment_text(comment_value);
                    // Passes the position, the edited login and submitOrDelete (1 update, 2
                    // delete) to the parent, then closes this screen.
                    parent_of_profile.transferPositionAndLogin(position, login, submitOrDelete); // updating the value on comment
                    parent_of_profile.getBackLayout();
                } else {
                    Log.i("server_side_error",""+response);
                    // A refused answer is routed into onFailure with a synthetic IOException, so
                    // both failure paths share the code that restores the buttons.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {


                // On a transport failure or a refused answer the buttons disabled before the
                // request are enabled again so the user can retry.
                progressBar.setVisibility(View.GONE);
                // These colours match the enabled colours used in writeOnEditText, so the buttons
                // look the same as before the request.
                delete.setEnabled(true);
                delete.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_red));

                submit.setEnabled(true);
                submit.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));

            }
        });
    }

    /**
     * Keeps comment_value current on each change. An empty trimmed field disables and greys both
     * submit and delete, so deleting also needs some text in the field.
     */
    private void writeOnEditText() {
        comment_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                comment_value = comment_text.getText().toString().trim();
                if (comment_value.equalsIgnoreCase("")) {
                    submit.setEnabled(false);
                    delete.setEnabled(false);
                    submit.setTextColor(Color.parseColor("#828282"));
                    delete.setTextColor(Color.parseColor("#828282"));
                } else {
                    submit.setEnabled(true);
                    delete.setEnabled(true);
                    submit.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
                    delete.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_red));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Fills the field, then attaches a focus listener and requests focus, which fires the
     * listener. The listener posts showSoftInput onto the view's queue so it runs after the
     * current pass. It also fires when focus is lost.
     */
    private void valueAssignOnComment_text(login login) {
        comment_text.setText(login.getComment_text());

        comment_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                comment_text.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(comment_text, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        comment_text.requestFocus();
    }


    /**
     * Sends the comment id under the key fetch_whole_data_of_reply_from_server, along with the
     * stored user id. On success every returned reply is appended after row 0. A refused answer is
     * only logged, and a failure leaves the list showing just the comment.
     */
    private void fetch_whole_data_of_reply_from_server() {

        Map<String, String> map = new HashMap<>();
        map.put("fetch_whole_data_of_reply_from_server", String.valueOf(comment_id));
        map.put("user_id", String.valueOf(user_id));
        serviceApi.fetch_whole_data_of_reply_from_server
                (map).enqueue(new Callback<List<login>>() {
            @Override
            public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {

                if (response.isSuccessful() && response.body() != null) {
                    List<login> list = response.body();

                    arrayList.addAll(list);
                    listAdapter.notifyDataSetChanged();


                } else {
                    Log.i("server_side_error",""+response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {


            }
        });
    }

    /**
     * Attaches two popups to the same field: '@' with the user presenter and the mention callback,
     * and '#' with autoComplete_tags and the tag callback. The parameter shadows the comment_text
     * field, so the callbacks act on whichever box was passed in.
     */
    private void auto_complete_listener(final EditText comment_text) {

        final AutocompleteCallback<Object> mention = new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                // Keeps the text before the last space and appends " @name". For example, "hi @jo"
                // has its last space at 2, so "hi" + " @john" gives "hi @john". With no space, as
                // in "@jo", count is 0 and the result trims to "@john".
                String name = ((login) item).getUsername();
                int count = 0;
                int checking_last_index = comment_text.getText().toString().lastIndexOf(" ");
                if (checking_last_index == -1) {
                    count = 0;
                } else {
                    count = checking_last_index;
                }

                String TextOfEdit = comment_text.getText().toString().trim().substring(0, count) + " @" + name;
                comment_text.setText(TextOfEdit.trim());
                int  cursorPosition = comment_text.getSelectionStart();
                int length = TextOfEdit.trim().length();
                // Moves the cursor to the selection start read after setText plus the length of
                // the new text.
                comment_text.setSelection(cursorPosition + length);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };

        final AutocompleteCallback<Object> hash_tag = new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                String name = ((login) item).getHash_tag_name();
                // Inserts only the part of the tag not yet typed. getCurrentWord matches \w+,
                // which excludes '#', so for "#tra" the current word is "tra". With the tag
                // "travel", this inserts "vel" at the cursor and moves the cursor past it.
                String modified_name = name.substring(getCurrentWord(comment_text).length());
                int  cursorPosition = comment_text.getSelectionStart();
                int length = modified_name.length();
                comment_text.setText(editable.insert(comment_text.getSelectionStart(), modified_name));
                comment_text.setSelection(cursorPosition + length);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };

        AutocompletePresenter autocompletePresenter = new AutocompletePresenter(fragmentActivity);
        autoComplete_tags autoComplete_tags = new autoComplete_tags(fragmentActivity);

        // Two popups are attached to the same box (the reply box, or the edit field), one for '@'
        // mentions and one for '#' tags.
        Autocomplete.on(comment_text)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(autocompletePresenter)
                .with(mention)
                .build();

        Autocomplete.on(comment_text)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('#'))
                .with(autoComplete_tags)
                .with(hash_tag)
                .build();

    }

    /**
     * Scans each run of word characters and returns the first one whose start and end enclose the
     * cursor, with both ends inclusive. For "go #sun" with the cursor at 7, "go" spans 0 to 2 and
     * fails, while "sun" spans 4 to 7 and is returned. It returns "" when no run touches the
     * cursor.
     */
    public String getCurrentWord(EditText editText) {
        //get the EditText's text
        Spannable text = editText.getText();
        //get the cursor's position
        int cursorPos = editText.getSelectionStart();

        //find the "word" that's beneath the cursor.
        Matcher matcher = Pattern.compile("\\w+").matcher(text);
        String match = "";
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            //the cursor is on this word
            if (start <= cursorPos && cursorPos <= end) {
                match = text.subSequence(start, end).toString();
                break;
            }
        }
        return match;
    }

    /**
     * Builds a single '@' mention popup on the edit field. Its mention callback uses the same
     * last-space replacement as the one in auto_complete_listener.
     */
    private void auto_complete_edit_listener() {

        final AutocompleteCallback<Object> mention = new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                String name = ((login) item).getUsername();

                int count = 0;
                int checking_last_index = comment_text.getText().toString().lastIndexOf(" ");
                if (checking_last_index == -1) {
                    count = 0;
                } else {
                    count = checking_last_index;
                }

                String TextOfEdit = comment_text.getText().toString().trim()
                        .substring(0, count)
                        + " @" + name;
                comment_text.setText(TextOfEdit.trim());
                int cursorPosition = comment_text.getSelectionStart();
                int length = TextOfEdit.trim().length();
                comment_text.setSelection(cursorPosition+length);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }

            // Same cursor-word scan as the public getCurrentWord, declared inside the callback.
            private String getCurrentWord(EditText editText) {
                //get the EditText's text
                Spannable text = editText.getText();
                //get the cursor's position
                int cursorPos = editText.getSelectionStart();

                //find the "word" that's beneath the cursor.
                Matcher matcher = Pattern.compile("\\w+").matcher(text);
                String match = "";
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    //the cursor is on this word
                    if (start <= cursorPos && cursorPos <= end) {
                        match = text.subSequence(start, end).toString();
                        break;
                    }
                }
                return match;
            }
        };

        AutocompletePresenter autocompletePresenter = new AutocompletePresenter(fragmentActivity);

        Autocomplete.on(comment_text)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(autocompletePresenter)
                .with(mention)
                .build();

    }

    /**
     * Reads the trimmed box text, then checks the network. When offline it shows a toast and keeps
     * the text. Empty text sends nothing. Otherwise it builds the request map, clears the box and
     * adds a local row with a progress state.
     */
    private void sendCommentsOnServer() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment = commentBox.getText().toString().trim();
                ConnectivityManager connectivityManager1 = (ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo1 = connectivityManager1.getActiveNetworkInfo();
                if (networkInfo1 == null || !networkInfo1.isConnected()) {
                    Toasty.error(fragmentActivity, "check your connection", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (comment != null && !comment.equalsIgnoreCase("")) {

                    Map<String, String> map = new HashMap<>();
                    map.put("comment_id", String.valueOf(comment_id));
                    map.put("reply_edit_more_text_on_server", comment);
                    // comment_user_id is the id of the comment's author taken from the passed
                    // login, while user_id is the signed-in user read from preferences.
                    map.put("comment_user_id", String.valueOf(login.getId()));
                    map.put("image_user_id", String.valueOf(uploaded_image_id));
                    map.put("data_name", image_url);
                    map.put("name", login.getName());
                    map.put("image_id", String.valueOf(image_id));
                    map.put("user_id", String.valueOf(user_id));

                    commentBox.setText("");
                    sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                    // The signed-in user's picture, name and user name come from the local sqlite
                    // table, so the new row can show them before the server answers.
                    loginSqliteTable loginSqliteTable = sqliteManager.getSpecialId(String.valueOf
                            (user_id));
                    sqliteManager.close();

                    loginOfState = new login();
                    loginOfState.setId(user_id); // login.setId to distinguish b/w
                    // comment user and reply user.

                    loginOfState.setProfile_pic(loginSqliteTable.getProfile_pic());
                    loginOfState.setName(loginSqliteTable.getName());
                    loginOfState.setUsername(loginSqliteTable.getUsername());

                    loginOfState.setComment_text(comment);
                    loginOfState.setMktime(String.valueOf(System.currentTimeMillis()));

                    // The reply is shown at once with a progress state; the server callback clears
                    // it and sets its id, or removes the row if the reply was not stored.
                    loginOfState.setShownProgress(true);

                    arrayList.add(loginOfState);
                    writeCommentOnServer(map, comment, loginOfState);

                    // When every item already fits on screen (child count at least the item
                    // count), the whole list refreshes. Otherwise only the new last index is
                    // reported as inserted. In either case the list then scrolls to the new reply.
                    if (linearLayoutManager.getChildCount() >= linearLayoutManager
                            .getItemCount()) {
                        listAdapter.notifyDataSetChanged();
                    } else {

                        listAdapter.notifyItemInserted(arrayList.size() - 1);
                    }

                    linearLayoutManager.scrollToPosition(arrayList.size() - 1);

                }
            }
        });
    }


    private void writeCommentOnServer(final Map<String, String> map, final String comment, final login loginOfState) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String[] str = comment.split(" ");
                ArrayList<String> mentionList = new ArrayList<>();

                for (String stringWords : str) {
                    if (stringWords != null && stringWords.startsWith("@")) {
                        mentionList.add(stringWords.substring(1));
                    }
                }
                Call<success> call;
                if (!mentionList.isEmpty()) {
                    call = serviceApi.reply_edit_more_text_on_server(map, mentionList);
                } else {
                    call = serviceApi.reply_edit_more_text_on_server_without_mention(map);
                }
                call.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull final Response<success> response) {
                        // The new reply id arrives as text; any other answer ("failed") counts as a
                        // failure.
                        if (response.isSuccessful() && response.body() != null && ("" + response.body().getRename()).matches("\\d+")) {
                            // A numeric answer is applied one second later on the main handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The id is written to loginOfState, the row this reply was
                                    // sent from.
                                    loginOfState.setReply_id(Integer.parseInt(response.body().getRename()));
                                    login login = arrayList.get(0);
                                    // The reply count on row 0 becomes size minus one. For
                                    // example, a comment with three rows after it shows 3,
                                    // counting any rows still in progress.
                                    login.setCount_reply(arrayList.size() - 1);
                                    loginOfState.setShownProgress(false);

                                    listAdapter.notifyDataSetChanged();
                                }
                            }, 1000);
                        } else {
                            Log.i("server_side_error", "" + response);
                            // Any answer that is not all digits goes through onFailure, so the
                            // local row is removed just as it is on a transport failure.
                            onFailure(call, new IOException("reply not sent"));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        // The row that was never stored leaves the list, and the error is shown.
                        arrayList.remove(loginOfState);
                        listAdapter.notifyDataSetChanged();
                        // The toast shows the throwable's message, which is "reply not sent" for a
                        // refused answer.
                        Toasty.error(fragmentActivity, "" + t.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                });

            }
        }).start();
    }

    private void clickToGoBack() {
        // Leaves this screen through the parent, the same way a successful update or an unchanged
        // submit does.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.getBackLayout();
            }
        });
    }

    /**
     * Starts speech recognition with request code 500, which onActivityResult matches. A device
     * with no recognizer gets a toast instead of a crash.
     */
    private void clickOnSpeechVoice() {
        speechVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                try {
                    startActivityForResult(intent, 500);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(fragmentActivity, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 500 with RESULT_OK and data is handled. The first result replaces the box text
        // and the cursor moves to its end, and ListenerOnCommentBox then updates the send button.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = results.get(0);
            commentBox.setText(text);
            commentBox.setSelection(commentBox.getText().length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty trimmed box shows the voice button and greys and disables send. Any text hides the
     * voice button, enables send and tints it with the primary colour.
     */
    private void ListenerOnCommentBox() {
        commentBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commentBox.getText().toString().trim().isEmpty()) {
                    speechVoice.setVisibility(View.VISIBLE);
                    DrawableCompat.setTint(send.getDrawable(), ContextCompat.getColor
                            (fragmentActivity, R.color.dark_grey));
                    send.setEnabled(false);
                } else {
                    speechVoice.setVisibility(View.GONE);
                    send.setEnabled(true);
                    DrawableCompat.setTint(send.getDrawable(), ContextCompat.getColor
                            (fragmentActivity, R.color.colorPrimaryDark));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Mode 0 gives "Edit comment" and mode 1 gives "Reply comment". Any other value leaves the
     * heading empty.
     */
    private void setHeading(int editOrReply) {
        String text = "";
        if (editOrReply == 0) {
            text = "Edit comment";
        } else if (editOrReply == 1) {
            text = "Reply comment";
        }
        heading.setText(text);
    }

    @Override
    public void onDestroy() {

        ((InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(comment_text, InputMethodManager.SHOW_IMPLICIT);
        // In reply mode only, reports this comment's position and the list's last index (size
        // minus one, 0 when only the comment remains) to the parent. This is skipped when the list
        // is empty, as it is after the comment itself was deleted.
        if (editOrReply == 1) {
            if (!arrayList.isEmpty()) {
                int indexToRemoveIfThePersonHaventTypeAnyComment = arrayList.size() - 1;
                parent_of_profile.whenDestroyreplyOrEdit(position, indexToRemoveIfThePersonHaventTypeAnyComment);
            }
        }
        super.onDestroy();

    }

    // we will show or hide bottom navigation.
    @Override
    public void onResume() {
        ((MainActivity) Objects.requireNonNull(getActivity())).setNavigationVisibility(false);
        // Paired with onPause, which shows the bottom navigation again. Both cast the host to
        // MainActivity.
        super.onResume();
    }

    /**
     * Shows the bottom navigation again while the screen is paused. getActivity must be a
     * MainActivity here, or the cast throws.
     */
    @Override
    public void onPause() {
        ((MainActivity) Objects.requireNonNull(getActivity())).setNavigationVisibility(true);
        super.onPause();
    }

    /**
     * action is the parent's action code: 1 replaces the row after an edit, 2 removes a
     * deleted row.
     */
    public void setPositionOfeditOfProfile(int currentPosition, login login, int action) {
        // Action 1 replaces the row at currentPosition with the updated login. Action 2 at index 0
        // empties the list without notifying the adapter. At any other index, action 2 removes
        // that reply and refreshes. Other actions do nothing.
        if (action == 1) {
            arrayList.remove(currentPosition); // after completing update of the comment.
            arrayList.add(currentPosition, login);
            listAdapter.notifyDataSetChanged();
        } else if (action == 2) {
            if (currentPosition == 0) {
                // if head node is removed refresh the layout.
                arrayList.clear();
            } else {
                // if a reply is deleted we will remove the node from the arraylist.
                arrayList.remove(currentPosition);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Recounts the replies from the list size, so a comment with two rows after it shows 2. When
     * the list is empty, after the comment was removed, the parent is asked to go back.
     */
    public void reloadCountOfReply() {
        // if the replying comment is deleted we will reload the total count on comment.
        if (!arrayList.isEmpty()) {
            login login = arrayList.get(0);
            login.setCount_reply(arrayList.size() - 1);
            listAdapter.notifyDataSetChanged();
        } else {
            parent_of_profile.getBackLayout();
        }
    }
}
