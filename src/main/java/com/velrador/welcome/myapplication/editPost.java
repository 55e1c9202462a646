/*
 * Lets the user edit the text of an existing post and send the new text to the server.
 * onCreateView reads the original text and image_id from the arguments, fills the editor and wires
 * the back button, the submit button and two autocomplete popups, one for '@' mentions and one for
 * '#' tags. Submit either hands control straight back to the parent fragment when the text is
 * unchanged, or posts the new text through update_status. On success, that response passes the new
 * text to the parent before it returns. Each path back depends on the parent fragment being a
 * parent_of_profile.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class editPost extends Fragment{
    private EditText commentText;
    private TextView submit;
    private ProgressBar progressBar;
    private ImageView goBack;
    private int image_id;
    private String fullStatus;
    private FragmentActivity fragmentActivity;
    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; it is kept as the Context for
        // fonts, toasts, connectivity checks and the Retrofit service.
        fragmentActivity= (FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments fullStatus stays null and image_id stays 0, so the editor starts empty
        // and the unchanged-text check in submit never matches.
        Bundle bundle=getArguments();if(bundle!=null){
            fullStatus = bundle.getString("fullStatus","");
            image_id = bundle.getInt("image_id");
        }
        LinearLayout linearLayout= (LinearLayout)inflater.inflate(R.layout.edit_post,container,false);
        progressBar=linearLayout.findViewById(R.id.progress);
        commentText=linearLayout.findViewById(R.id.commentText);
        submit =linearLayout.findViewById(R.id.submit);
        goBack=linearLayout.findViewById(R.id.goBack);
        commentText.setText(fullStatus);
        Typeface typeface= ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans);
        commentText.setTypeface(typeface, Typeface.BOLD);
        goBackListener();
        submitListener();auto_complete_listener();
        return linearLayout;
    }
    /**set Button Listener**/
    private void submitListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so changing only letter case counts as no edit:
                // original "Hello" and typed "hello" skip the request. If no parent_of_profile is
                // found, the code falls through and sends the request anyway.
                if(fullStatus!=null&&commentText.getText().toString().equalsIgnoreCase(fullStatus)){
                    parent_of_profile parent_of_profile= (parent_of_profile) getParentFragment();
                    if (parent_of_profile != null) {parent_of_profile.getBackLayout();return;}
                }
                NetworkInfo networkInfo=linksAddress.networkInfo(fragmentActivity);
                if(networkInfo!=null&&networkInfo.isConnected()){
                    // The progress bar is shown before the request and hidden again in both
                    // callbacks.
                    progressBar.setVisibility(View.VISIBLE);
                    update_status();
                }else {
                    Toast.makeText(fragmentActivity,"No internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**set auto complete tags and hash tags in this layout**/
    private void auto_complete_listener() {
        AutocompleteCallback<Object> onMentionFriend=new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                // Everything after the last space is replaced by " @name". For "hi @jo" the last
                // space is at 2, so "hi" plus " @jo..." becomes "hi @name". With no space,
                // lastSpace becomes 0 and the result is just "@name".
                String name= ((login)item).getUsername();
                int lastSpace=commentText.getText().toString().lastIndexOf(" ");
                lastSpace=lastSpace==-1?0:lastSpace;
                String comment=commentText.getText().toString().trim();
                comment=comment.substring(0,lastSpace);
                comment+=" @"+name;
                commentText.setText(comment.trim());
                int x=commentText.getSelectionStart();
                // y is the length of the new text, which is added to the current selection start
                // to place the cursor.
                int y=comment.trim().length();
                commentText.setSelection(x+y);
                return true;
            }
            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };
        AutocompleteCallback<Object> onMentionHashTag=new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                login login=(login)item;
                String tagName= login.getHash_tag_name();
                String typedWord=getCurrentWord(commentText);
                // Only the part of the tag name not yet typed is inserted at the cursor. Typing
                // "#and" gives "and" as the current word, since '#' is not a word character, so
                // for the tag "android" the rest is "roid". The tag name is taken to begin with
                // the typed word.
                String rest=tagName.substring(typedWord.length());
                int x=commentText.getSelectionStart();
                int y=rest.length();
                // insert changes the Editable in place and returns it, and that same text is then
                // set back on the field.
                commentText.setText(editable.insert(commentText.getSelectionStart(),rest));
                commentText.setSelection(x+y);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };
        AutocompletePresenter autocompletePresenter=new AutocompletePresenter(fragmentActivity);
        autoComplete_tags hashTagPresenter=new autoComplete_tags(fragmentActivity);
        // Two separate autocomplete instances are attached to the same EditText, each triggered by
        // its own character and showing its own presenter's list.
        Autocomplete.on(commentText)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(autocompletePresenter)
                .with(onMentionFriend)
                .build();

        Autocomplete.on(commentText)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('#'))
                .with(hashTagPresenter)
                .with(onMentionHashTag)
                .build();
    }
    /**get the word under the cursor in the Edit text**/
    private String getCurrentWord(EditText messageEditText) {
        Editable editable = messageEditText.getText();
        int cursorPosition = messageEditText.getSelectionStart();

        String enteredText = editable.toString();
        Pattern pattern = Pattern.compile("\\w+");
        Matcher matcher = pattern.matcher(enteredText);
        String currentWord="";
        // The first run of word characters whose bounds contain the cursor is returned, with both
        // ends inclusive, so a cursor right after a word still selects it. In "hi and" with the
        // cursor at 6, the runs are [0,2] and [3,6], giving "and". A cursor on a space or symbol
        // between runs gives "".
        while(matcher.find()) {
            int startWordPosition=matcher.start();
            int endWordPosition=matcher.end();
            if(startWordPosition<=cursorPosition && cursorPosition<=endWordPosition) {
                currentWord = enteredText.subSequence(startWordPosition, endWordPosition).toString();
                break;
            }
        }

        return currentWord;
    }
    /**set New Status in server**/
    private void update_status() {
        // Retrofit on Android delivers enqueue callbacks on the main thread, so the callbacks
        // below can touch the progress bar and show toasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String>map=new HashMap<>();
                // The current editor text is sent, not fullStatus, together with the stored user
                // id and the post's image_id.
                map.put("update_status_to_my_user_id",editPost.this.commentText.getText().toString());
                map.put("user_id",String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                map.put("image_id",String.valueOf(image_id));
                linksAddress
                        .retrofitOfService(fragmentActivity)
                        .update_status(map)
                        .enqueue(new Callback<success>() {
                            @Override
                            public void onResponse(Call<success> call, Response<success> response) {
                                // A non-successful response or empty body is handled as a
                                // failure: the progress bar hides and the editor stays open.
                                if(response.isSuccessful()&&response.body()!=null){
                                    progressBar.setVisibility(View.GONE);
                                    parent_of_profile parent_of_profile= (parent_of_profile) getParentFragment();
                                    if (parent_of_profile != null) {
                                        // The parent receives the new text before getBackLayout is
                                        // called.
                                        parent_of_profile.changeEditText(editPost.this.commentText.getText().toString());
                                        parent_of_profile.getBackLayout();}
                                } else onFailure(call, new IOException("HTTP " + response.code()));
                            }

                            @Override
                            public void onFailure(Call<success> call, Throwable t) {
                                // The editor keeps its text after a failure, so submit can be
                                // pressed again to retry.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(fragmentActivity,"something went wrong!try again",Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }
    /**set go back button**/
    private void goBackListener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back sends nothing; any edit in the field is left unsaved.
                parent_of_profile parent_of_profile= (parent_of_profile) getParentFragment();
                if (parent_of_profile != null) {
                    parent_of_profile.getBackLayout();}
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
