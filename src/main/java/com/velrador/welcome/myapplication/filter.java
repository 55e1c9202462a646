/*
 * Shows the images the user picked, passed in as paths, in a four-column grid and lets the user
 * write a caption with @mention and #tag autocomplete before posting. The grid adapter reports
 * each processed file to the parent uploadFragmentPage through setAllFilter. The parent can call
 * replaceImage to swap an image, which disables posting until the adapter reports that every image
 * is compressed again. On post, the image list, caption and stored id go to downloadService as a
 * foreground service, the list is cleared and the parent is asked to go back. onAttach runs before
 * onCreateView, so the stored activity is ready when the views are built.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class filter extends Fragment {
    /**
     * Host activity stored in onAttach and used as the Context for preferences, toasts, the grid
     * layout and starting the service.
     */
    private FragmentActivity fragmentActivity;
    private EditText commentsBox;
    /**
     * Image paths from the "arraylist" argument. The grid adapter is built on this list, and each
     * later change here is followed by a notify call on that adapter so the grid keeps matching
     * it.
     */
    private ArrayList<String> arrayList;
    private RecyclerView recyclerView;
    private upoadImageClass upoadImageClass;
    private TextView post;
    /**
     * This fragment must sit inside an uploadFragmentPage, because it is cast from
     * getParentFragment and called on post and on each processed file.
     */
    private uploadFragmentPage uploadFragmentPage;
    private serviceApi serviceApi;
    /**
     * Read from linksAddress in onCreateView. The post click sends the "SpecialId" preference as
     * "user_id", not this value.
     */
    private int user_id;

    public filter() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_filter, container, false);

        recyclerView = linearLayout.findViewById(R.id.recycler);
        post = linearLayout.findViewById(R.id.post);

        serviceApi = linksAddress.retrofitOfService(fragmentActivity);

        commentsBox = linearLayout.findViewById(R.id.commentsBox);

        // The "arraylist" argument is required. arrayList stays null without it, yet the post
        // click and replaceImage call methods on it.
        Bundle bundle = getArguments();
        user_id = linksAddress.getUser_id(fragmentActivity);
        if (bundle != null) {
            arrayList = bundle.getStringArrayList("arraylist");

        }

        GridLayoutManager layoutManager = new GridLayoutManager(fragmentActivity
                , 4);
        recyclerView.setLayoutManager(layoutManager);

        // Created before setAdapterListener runs, which registers its callbacks on this adapter.
        upoadImageClass = new upoadImageClass(arrayList);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(upoadImageClass);

        uploadFragmentPage = (uploadFragmentPage) getParentFragment();

        // These calls need the views, the adapter and the parent found above, so they come last.
        setAdapterListener();
        click_post();
        auto_complete_listener();
        return linearLayout;

    }

    private void click_post() {
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!arrayList.isEmpty()) {
                    // -1 is the default when the "SpecialId" preference was never saved, and that
                    // case is treated as a broken login.
                    int id = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("SpecialId", -1);
                    if (id != -1) {

                        Intent intent = new Intent(fragmentActivity, downloadService.class);
                        // The paths sent to the service are taken from the adapter, not from
                        // arrayList.
                        intent.putStringArrayListExtra("song", upoadImageClass.getArrayList());

                        // The check is on the untrimmed text. A caption of only spaces therefore
                        // still adds the extra, as an empty string after trim, while an empty box
                        // adds no extra at all.
                        if (!commentsBox.getText().toString().isEmpty()) {
                            intent.putExtra("comment_box", commentsBox.getText().toString().trim());
                        }
                        intent.putExtra("user_id", id);
                        // ContextCompat calls startForegroundService on Android 8.0 and later and
                        // startService before that. On the newer versions the service has to call
                        // startForeground soon after it starts.
                        ContextCompat.startForegroundService(fragmentActivity, intent);
                        // The list is emptied and the adapter notified before the parent navigates
                        // back, so the grid stays in step with the list.
                        arrayList.clear();
                        upoadImageClass.notifyDataSetChanged();
                        uploadFragmentPage.pressedBack();
                    } else {
                        Toasty.error(fragmentActivity, "please,first logout then login again! " +
                                "pixster found some bugs here", Toast.LENGTH_LONG, true).show();

                    }

                } else {
                    Toasty.warning(fragmentActivity, "select an item first", Toast.LENGTH_LONG, true).show();
                }
            }
        });
    }

    private void upload_mention_and_hashTags() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = commentsBox.getText().toString().trim();
                String[] splitted = s.split(" ");

                ArrayList<String> mentions = new ArrayList<>();

                for (String aSplitted : splitted) {
                    if (aSplitted != null) {
                        if (aSplitted.startsWith("@")) {
                            mentions.add(aSplitted.substring(1));
                        }
                    }
                }

                ArrayList<String> hashTags = new ArrayList<>();

                for (String aSplitted : splitted) {
                    if (aSplitted != null) {
                        if (aSplitted.startsWith("#")) {
                            hashTags.add(aSplitted.substring(1));
                        }
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id",String.valueOf(user_id));


            }
        }).start();
    }

    private void setAdapterListener() {

        upoadImageClass.setAdapter(new upoadImageClass.uploadProgerss() {
            @Override
            public void uploadListner(File file, int position) {

                // Forwards each processed file and its grid position to the parent, which may
                // answer through replaceImage.
                uploadFragmentPage uploadFragmentPage = (uploadFragmentPage) getParentFragment();
                uploadFragmentPage.setAllFilter(file, position);


            }

            @Override
            public void cancelImage(int position) {

            }

            @Override
            public void allImagesCompressed() {
                // Views may only be changed on the main thread. runOnUiThread posts the update
                // there, or runs it at once if already on it.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Post is enabled only once every image is compressed. replaceImage
                        // disables it again.
                        post.setEnabled(true);
                        post.setTextColor(Color.parseColor("#ffffff"));
                    }
                });
            }
        });
    }

    /**
     * Attaches two separate popups to the caption box. Typing @ queries AutocompletePresenter and
     * typing # queries autoComplete_tags, and each has its own callback for the chosen item.
     */
    private void auto_complete_listener() {


        AutocompleteCallback hashTagsCallBack = new AutocompleteCallback() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                String tags = ((login) item).getHash_tag_name();
                // Drops the part of the tag already typed, as found by getCurrentWord. Example:
                // box "#su" with the cursor at the end gives the word "su", so the tag "sunset"
                // leaves "nset" to insert. The tag must be at least as long as that word, or
                // substring throws.
                String name = tags.substring(getCurrentWord(commentsBox).length());
                int cursorPos = commentsBox.getSelectionStart();
                int tagLength = name.length();

                // insert changes the editable in place at the cursor and returns it. The cursor
                // then moves past the insertion, for example from 3 to 7 for "nset".
                commentsBox.setText(editable.insert(commentsBox.getSelectionStart(), name));
                commentsBox.setSelection(cursorPos + tagLength);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };

        AutocompleteCallback mentionCallBack = new AutocompleteCallback() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                // Replaces the word before the cursor with "@name" and keeps the text after the
                // cursor. Example: "hi @jo" with name john gives "hi @john"; "hi @jo at sea" with
                // the cursor after "@jo" gives "hi @john at sea". With no space before the cursor,
                // the text up to it becomes "@john".
                String name = ((login) item).getUsername();

                String text = commentsBox.getText().toString();
                int cursor = commentsBox.getSelectionStart();
                // Searches backward from the character before the cursor for a space. With the
                // cursor at 0 the search starts at -1 and finds nothing.
                int start = text.lastIndexOf(" ", cursor - 1);
                if (start == -1) {
                    start = 0;
                }
                String s = text.substring(0, start);
                // When no space was found, s is empty and this leading space is removed by the
                // trim below.
                String inserted = s + " " + "@" + name;
                commentsBox.setText((inserted + text.substring(cursor)).trim());

                int cursorPos = commentsBox.getSelectionStart();
                // The new selection is the position read after setText plus the length of the
                // rebuilt prefix, which is 8 for "hi @john".
                int tagLength = inserted.trim().length();
                commentsBox.setSelection(cursorPos + tagLength);
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };


        AutocompletePresenter autocompletePresenter = new AutocompletePresenter(fragmentActivity);

        autoComplete_tags autoComplete_tags = new autoComplete_tags(fragmentActivity);

        // Both builders attach to the same EditText, and each popup opens only after its own
        // trigger character.
        Autocomplete.on(commentsBox)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(autocompletePresenter)
                .with(mentionCallBack)
                .build();


        Autocomplete.on(commentsBox)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('#'))
                .with(autoComplete_tags)
                .with(hashTagsCallBack)
                .build();

    }

    /**
     * Returns the first run of letters, digits or underscores whose span touches the cursor, ends
     * included, or "" if none does. Example: "hi #su" with the cursor at 6 has runs "hi" at 0 to 2
     * and "su" at 4 to 6, so "su" is returned. # and @ are not word characters, so the trigger
     * sign never appears in the result.
     */
    public String getCurrentWord(EditText et) {
        String word = "";
        Spannable spannable = et.getText();
        int cursorPos = et.getSelectionStart();
        Pattern pattern = Pattern.compile("\\w+");
        Matcher matcher = pattern.matcher(spannable);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (start <= cursorPos && cursorPos <= end) {
                word = spannable.subSequence(start, end).toString();
                break;
            }
        }

        return word;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach. onAttach precedes onCreateView, so fragmentActivity is
        // already set there.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Puts the file's path at position in place of the old one; position must be within the list
     * or remove throws. Posting stays disabled and grey until the adapter calls
     * allImagesCompressed again, and notifyItemChanged rebinds only that cell.
     */
    public void replaceImage(File file, int position) {

        arrayList.remove(position);
        arrayList.add(position, file.getPath());
        post.setEnabled(false);
        post.setTextColor(Color.parseColor("#828282"));
        upoadImageClass.setCompress(false);
        upoadImageClass.notifyItemChanged(position);
    }

}
