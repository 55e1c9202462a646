/*
 * Lets the user edit a profile: name, username, bio, website, gender, and the profile and cover
 * pictures. The fragment runs as a child of a parent_of_profile fragment. The host passes the
 * stored values through setValueOnEditText before the view is created, and onCreateView copies
 * them into the fields. Text watchers check each field as it changes and feed three flags that
 * isValidateChecker turns into the enabled state of the save button. Picked images are compressed
 * on background threads into the cache directory, and the new file paths go out with the other
 * values, first to the listener and then to updateServices through startForegroundService.
 */
package com.velrador.welcome.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.comix.overwatch.HiveProgressView;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.util.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edit-profile screen fragment. It must be attached to a FragmentActivity and nested under a
 * parent_of_profile fragment, because both are cast without a check.
 */
public class updateInformation extends Fragment {
    /**
     * Callback that receives the edited values when the user saves, before the upload service is
     * started; it must be registered through setListener first.
     */
    public interface ChangeInformation{
        /**
         * The two url parameters are local file paths of newly picked images, or "" when that
         * image was not changed.
         */
        void changeDataLoadHere(String myName,String usernameVALUE,String statusOfProfile,String websiteLocation,String profile_string_url,String cover_string_url , String  gender);
    }
    private EditText EditTextOfName,EditTextOfBio,EditTextOfUsername,EditTextOfWebsites;
    /**
     * Parent fragment whose getBackLayout closes this screen, both after a save with no changes
     * and when cancel is confirmed.
     */
    private parent_of_profile parent_of_profile;
    private CircleImageView profile_image;
    /**
     * Holds the paths returned by the image picker; only the first entry is used because the
     * picker is limited to one photo.
     */
    private ArrayList<String> arrayList;
    private ImageView cover_image,crop;
    /**
     * REQUEST_CODE_GENDER tags the chooseConnectionList result so onActivityResult can tell it
     * apart from image and crop results.
     */
    private int user_id , REQUEST_CODE_GENDER = 100;
    private FrameLayout frameOfProfileImages,cover_frame_main,cover_frame;
    private ImageView large_cover_camera;
    /**
     * Either "profile_image" or "cover_image"; it tells onActivityResult which picture the picker
     * result belongs to.
     */
    private String request;
    private TextView saved,cancel;
    private HiveProgressView progressView_bar, progressView;
    private File compressedProfile, compressedCover;
    /**
     * Request code for the storage permission prompt, checked in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_SELECT_IMAGE = 1;
    /**
     * profile_string_url and cover_string_url stay "" until an image is picked, which is how the
     * save handler knows nothing changed. default_cover_string_url is set only after a cover is
     * compressed, and that is what unlocks cropping.
     */
    private String myName, usernameVALUE, statusOfProfile, websiteLocation,profile_string_url = "",cover_string_url = "",default_cover_string_url;
    /**
     * bitmap_* hold the stored image names passed to linksAddress.getAddressLinks. gender_value is
     * the stored gender and gender is the latest spinner choice.
     */
    private String bitmap_coverImage = "",bitmap_profileImage = "",gender_value,gender;
    private ConnectivityManager connectivityManager;
    private Spinner spinner;
    private ArrayAdapter<CharSequence> arrayAdapter;
    private ChangeInformation listener;
    private static final int REQUEST_CODE_CHOOSE = 200;
    /**
     * One flag per validated field; the save button is enabled only while all three are true. They
     * start true so the prefilled values count as valid.
     */
    private boolean isValidateName = true, isValidUsername = true, isValidateWebsite = true;
    private FragmentActivity fragmentActivity;
    /**
     * Spinner position of the last selection, where 0 is the prompt item.
     */
    private int gender_integer ;
    /**
     * Extra value returned by chooseConnectionList; it is sent as gender_friend_value and stays ""
     * unless that screen returned one.
     */
    private String changeGenderValue = "";
    private Snackbar snackbar;
    private Snackbar.SnackbarLayout snackbarView;
    /**
     * Main-thread handler used to debounce the username check. delay is the wait in milliseconds
     * before the check runs.
     */
    private Handler handler;
    private long delay, last_text_edit;


    @Override
    public void onAttach(Context context) {
        // The context is kept as a FragmentActivity because it is needed for dialogs, toasts, the
        // cache dir and activity launches throughout the fragment.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Must be called before the user saves; the save handler calls the listener without a null
     * check.
     */
    public void setListener(ChangeInformation listener) {
        this.listener = listener;
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection ConstantConditions
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.update_information, container, false);
        // onCreateView reads the values passed to setValueOnEditText, so those must be set before
        // the view is created.
        spinner = layout.findViewById(R.id.spinner_gender);
        frameOfProfileImages = layout.findViewById(R.id.frameOfProfileImages);
        progressView_bar = layout.findViewById(R.id.progress_bar1);
        progressView = layout.findViewById(R.id.progress_bar2);
        arrayList = new ArrayList<>();
        saved = layout.findViewById(R.id.saved);
        cancel = layout.findViewById(R.id.cancel);
        // cover image part
        crop = layout.findViewById(R.id.crop);
        profile_image = layout.findViewById(R.id.profile_image);
        cover_image = layout.findViewById(R.id.cover_image);
        cover_frame_main = layout.findViewById(R.id.cover_frame_main);
        large_cover_camera = layout.findViewById(R.id.large_cover_camera);
        cover_frame = layout.findViewById(R.id.cover_frame);
        EditTextOfName = layout.findViewById(R.id.EditTextOfName);
        ViewGroup container_cord = layout.findViewById(R.id.container_cord);
        EditTextOfUsername = layout.findViewById(R.id.editTextOfUsername);
        EditTextOfBio = layout.findViewById(R.id.bio);
        EditTextOfWebsites = layout.findViewById(R.id.editTextOfWebsites);
        // The user id comes from linksAddress here and is only used to build image addresses; the
        // save handler reads its own id from SharedPreferences.
        user_id = linksAddress.getUser_id(fragmentActivity);
        connectivityManager = (ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        handler = new Handler();
        // One snackbar is shared by all validation messages, so each check replaces its text
        // rather than stacking messages.
        snackbar = Snackbar.make(container_cord, "No connection", Snackbar.LENGTH_INDEFINITE);
        snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // Moving the snackbar to the top keeps the messages clear of the keyboard while the user
        // types.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        // Position 0 of the gender array is handled as a "select your gender" prompt and never as
        // a value.
        arrayAdapter = new ArrayAdapter<>(fragmentActivity, android.R.layout.simple_spinner_item, getResources().getTextArray(R.array.gender));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The cast fails if this fragment is not nested in a parent_of_profile.
        parent_of_profile = (parent_of_profile) getParentFragment();
        EditTextOfName.setText(myName);
        EditTextOfUsername.setText(usernameVALUE);
        EditTextOfBio.setText(statusOfProfile);
        EditTextOfWebsites.setText(websiteLocation);
        // A blank stored name shows the bundled default picture. Any other value is loaded through
        // Glide with DiskCacheStrategy.NONE, so a replaced picture on the server is not served
        // from Glide's disk cache.
        if (bitmap_profileImage != null && TextUtils.isEmpty(bitmap_profileImage.trim())) {
            profile_image.setImageResource(R.drawable.default_male);
        } else {
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.getAddressLinks(user_id,bitmap_profileImage)).centerCrop().override(150,150).placeholder(R.drawable.default_male).diskCacheStrategy(DiskCacheStrategy.NONE).into(profile_image);
        }
        if (bitmap_coverImage != null && TextUtils.isEmpty(bitmap_coverImage.trim())) {
            cover_image.setImageResource(R.drawable.default_cover);
        } else {
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.getAddressLinks(user_id,bitmap_coverImage)).centerCrop().placeholder(R.drawable.default_cover).diskCacheStrategy(DiskCacheStrategy.NONE).into(cover_image);
        }

        // Preselects the stored gender before the selection listener is attached. As long as
        // gender_value matches an item, the first callback sees no change and raises no dialog.
        setSpinnerData();
        clickOnframeOfProfileImages();
        cancelFragment();
        saveFragmentDataOnDataBases();
        setAllDataOnEditText();
        coverImagesOnCall();
        editTextOfUsernameTypeHere();
        editTextOfNameTypeHere();
        validateWebsite();
        auto_complete_listener();
        setCropListener();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt item leaves gender untouched and only reminds the user to choose.
                if (position == 0) {
                    Toasty.info(fragmentActivity, "select your gender", Toast.LENGTH_LONG, true).show();
                } else {
                    gender = parent.getItemAtPosition(position).toString();
                    // Any choice that differs from the stored gender, ignoring case, forces a
                    // decision. "choose" opens chooseConnectionList for a result, and "reset" puts
                    // the spinner back on the stored gender through setSpinnerData.
                    if (gender != null && !gender.equalsIgnoreCase(gender_value)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(fragmentActivity);
                        dialog.setTitle("recommended").setMessage("you have a change in your gender" + " " + "So you have to change your connection list").setCancelable(false)
                                .setNegativeButton("choose", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(fragmentActivity, chooseConnectionList.class);
                                        intent.putExtra("gender", gender);
                                        startActivityForResult(intent, REQUEST_CODE_GENDER);

                                    }
                                }).setPositiveButton("reset", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSpinnerData();

                            }
                        }).show();
                    }
                }
                // Records the position even for the prompt item.
                gender_integer = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return layout;

    }

    /**
     * Adds two popups to the bio field: '@' suggests users from AutocompletePresenter, and '#'
     * suggests tags from autoComplete_tags. Each one has its own callback that writes the chosen
     * item back into the text.
     */
    private void auto_complete_listener() {
        AutocompleteCallback<login> mentionCallback = new AutocompleteCallback<login>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, login item) {
                String name_username = item.getUsername();

                // Keeps everything before the last space and appends "@username". For example,
                // with "hi @jo" and the user "john", the last space is at index 2, so the text
                // becomes "hi @john". With no space the index falls back to 0 and the whole text
                // is replaced by " @john", which trims to "@john".
                int i = EditTextOfBio.getText().toString().lastIndexOf(" ");
                if (i == -1) {
                    i = 0;
                }
                String combined_text = EditTextOfBio.getText().toString().trim().substring(0, i) + " " + "@" + name_username;
                EditTextOfBio.setText(combined_text.trim());
                // move the cursor past the inserted text
                int len = combined_text.trim().length();
                // The cursor is moved forward by the trimmed length of the rebuilt text, measured
                // from the selection start that exists after setText.
                int start = EditTextOfBio.getSelectionStart();
                EditTextOfBio.setSelection(start + (len));
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };
        AutocompleteCallback<login> hashTagCallback = new AutocompleteCallback<login>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, login item) {

                String hash_tag_name = item.getHash_tag_name();
                // Only the part of the tag the user has not typed yet is inserted. For example,
                // with "#trav" typed, getCurrentWord returns "trav" because \w does not match '#'.
                // For the tag "travel", substring(4) gives "el", which is inserted at the cursor,
                // and the cursor then moves two places.
                String combined_text = hash_tag_name.substring(getCurrentWord(EditTextOfBio).length());
                int selectionStart_len = combined_text.length();
                int selectionStart = EditTextOfBio.getSelectionStart();
                EditTextOfBio.setText(editable.insert(EditTextOfBio.getSelectionStart(), combined_text));
                EditTextOfBio.setSelection(selectionStart + selectionStart_len);
                return true;

            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };

        AutocompletePresenter autocompletePresenter = new AutocompletePresenter(fragmentActivity);
        autoComplete_tags hashTagPresenter = new autoComplete_tags(fragmentActivity);

        Autocomplete.on(EditTextOfBio)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(autocompletePresenter)
                .with(mentionCallback)
                .build();
        Autocomplete.on(EditTextOfBio)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('#'))
                .with(hashTagPresenter)
                .with(hashTagCallback)
                .build();
    }

    /**
     * Returns the first run of word characters whose span contains the cursor, counting the end
     * position. For example, in "hello world" with the cursor at 5, the result is "hello", whose
     * span is 0 to 5. Returns "" when the cursor is not touching a word.
     */
    public String getCurrentWord(EditText editText) {
        Spannable spannable = editText.getText();
        final int cursorPosition = editText.getSelectionStart();
        String currentWord = "";

        Pattern regex = Pattern.compile("\\w+");
        Matcher match = regex.matcher(spannable);
        while (match.find()) {
            int start = match.start();
            int end = match.end();
            if (start <= cursorPosition && cursorPosition <= end) {
                currentWord = spannable.subSequence(start, end).toString();
                break;
            }
        }
        return currentWord;
    }

    private void setCropListener() {
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping needs a compressed cover; default_cover_string_url is set only when
                // cover compression finishes in onActivityResult.
                if (default_cover_string_url != null) {
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(false);
                    options.setShowCropGrid(true);
                    options.setDimmedLayerColor(Color.parseColor("#000000"));
                    options.setCompressionQuality(90);
                    options.setAllowedGestures(
                            UCropActivity.ALL,
                            UCropActivity.ALL,
                            UCropActivity.ALL);
                    File input = new File(default_cover_string_url);
                    // The crop always writes to the same cache file, so each new crop overwrites
                    // the previous one.
                    Uri output = Uri.fromFile(new File(fragmentActivity.getCacheDir(), "xyz.jpg"));
                    // A 64:27 ratio fixes the cover shape. Passing this fragment to start() sends
                    // the result to this fragment's onActivityResult under UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(input), output)
                            .withOptions(options)
                            .withAspectRatio(64, 27)
                            .start(fragmentActivity, updateInformation.this);
                } else {
                    Toasty.error(fragmentActivity, "first you upload a cover pic", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    private void validateWebsite() {
        EditTextOfWebsites.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String webUrl = EditTextOfWebsites.getText().toString();
                // The website is optional, so an empty field counts as valid and clears any
                // message.
                if (webUrl.isEmpty()) {
                    isValidateWebsite = true;
                    isValidateChecker();
                    snackbar.dismiss();

                } else if (!Patterns.WEB_URL.matcher(webUrl.toLowerCase()).matches()) {
                    EditTextOfWebsites.setTextColor(Color.parseColor("#ff0000"));
                    snackbar.setText("it's not a valid url");
                    isValidateWebsite = false;
                    isValidateChecker();
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                } else {
                    EditTextOfWebsites.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
                    isValidateWebsite = true;
                    isValidateChecker();
                    snackbar.dismiss();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Recomputes the save button from the field contents and the three flags. An empty name or
     * username clears that field's flag, and an empty website sets its flag. The checks run in
     * order, so a later one can disable the button again, and the last check re-enables it only
     * when all three flags are true.
     */
    public void isValidateChecker() {
        if (TextUtils.isEmpty(EditTextOfName.getText().toString())) {
            saved.setEnabled(false);
            isValidateName = false;
            saved.setTextColor(Color.parseColor("#828282"));
        }

        if (TextUtils.isEmpty(EditTextOfWebsites.getText().toString())) {
            saved.setEnabled(true);
            isValidateWebsite = true;
            saved.setTextColor(Color.parseColor("#000000"));
        }

        if (TextUtils.isEmpty(EditTextOfUsername.getText().toString())) {
            saved.setEnabled(false);
            isValidUsername = false;
            saved.setTextColor(Color.parseColor("#828282"));
        }

        if (!isValidateName) {
            saved.setEnabled(false);
            saved.setTextColor(Color.parseColor("#828282"));
        }
        if (!isValidateWebsite) {
            saved.setEnabled(false);
            saved.setTextColor(Color.parseColor("#828282"));
        }
        if (!isValidUsername) {
            saved.setEnabled(false);
            saved.setTextColor(Color.parseColor("#828282"));
        }
        if (isValidateWebsite && isValidUsername && isValidateName) {
            saved.setEnabled(true);
            saved.setTextColor(Color.parseColor("#000000"));
        }
    }

    private void editTextOfNameTypeHere() {
        EditTextOfName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name_edit_text = EditTextOfName.getText().toString();
                // A name of three or fewer characters is rejected, so at least four are needed.
                if (name_edit_text.length() <= 3) {
                    EditTextOfName.setTextColor(Color.parseColor("#ff0000"));
                    snackbar.setText("your name is too short!");
                    isValidateName = false;
                    isValidateChecker();
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                } else if (!name_edit_text.matches("^\\p{L}+[\\p{L}\\p{Z}\\p{P}]{0,28}")) {
                    snackbar.setText(name_edit_text + " " + "is not a valid name");
                    isValidateName = false;
                    isValidateChecker();
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                } else {
                    EditTextOfName.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
                    isValidateName = true;
                    isValidateChecker();
                    snackbar.dismiss();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Selects the first adapter item equal to gender_value, ignoring case. If none matches, the
     * current selection is left as it is. The dialog's reset button and the resetGender result
     * both use it to undo a gender change.
     */
    private void setSpinnerData() {
        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            if (Objects.requireNonNull(arrayAdapter.getItem(i)).toString().equalsIgnoreCase(gender_value)) {
                spinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Runs its checks in this order: a length of more than three characters, the local pattern,
     * network connectivity, an unchanged username, and finally a server lookup. Only the first
     * failing check shows its message.
     */
    private void checkUsername() {
        final String username = EditTextOfUsername.getText().toString();
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connection = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (username.length() <= 3) {
            snackbar.setText("username length is too short :(");
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            isValidUsername = false;
            isValidateChecker();
            snackbar.show();
            EditTextOfUsername.setTextColor(Color.parseColor("#ff0000"));
        } else if (!isValidUsername(username)) {
            snackbar.setText(username + " " + "is not a valid username :(");
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            isValidUsername = false;
            isValidateChecker();
            snackbar.show();
            EditTextOfUsername.setTextColor(Color.parseColor("#ff0000"));

        } else if (!connection) {
            EditTextOfUsername.setTextColor(Color.parseColor("#ff0000"));
            snackbar.setText("check your internet connection! then try again");
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            isValidUsername = false;
            isValidateChecker();
            snackbar.show();
        } else if (username.equalsIgnoreCase(usernameVALUE)) {
            snackbar.dismiss();
            EditTextOfUsername.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.black));
            saved.setEnabled(true);
            isValidUsername = true;
            isValidateChecker();
        } else {
            // The request is enqueued from a new thread, but Retrofit delivers the callbacks on
            // the Android main thread, which is why they can change views directly.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Call<success> call = serviceGenerator.getRetrofit().create(serviceApi.class).MatchUsername(username);
                    call.enqueue(new Callback<success>() {
                        @Override
                        public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                            success details = response.body();
                            // The name counts as free only when the response succeeded and its
                            // rename field equals "success". Any other answer marks it as taken.
                            if (response.isSuccessful() && !TextUtils.isEmpty(details.getRename()) && details.getRename().equalsIgnoreCase("success")) {
                                snackbar.dismiss();
                                EditTextOfUsername.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_black));
                                isValidUsername = true;
                                isValidateChecker();
                            } else {
                                EditTextOfUsername.setTextColor(Color.parseColor("#ff0000"));
                                snackbar.setText(username + " " + "is already present! try another one :(");
                                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                                isValidUsername = false;
                                isValidateChecker();
                                snackbar.show();
                            }

                        }

                        // On a network failure the flag keeps the false value set while typing, so
                        // save stays disabled until the user edits the field again.
                        @Override
                        public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                        }
                    });
                }
            });
            thread.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // runs the username check once typing has paused
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Sets the wait that afterTextChanged uses when it posts the next check.
            delay = 700L;
            last_text_edit = 0;
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                checkUsername();
            }
        }
    };

    private void editTextOfUsernameTypeHere() {
        EditTextOfUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit marks the username invalid until checkUsername accepts it, so save stays
                // disabled during the pause and the server lookup.
                isValidUsername = false;
                // Removing the pending check on every keystroke means only the post from the last
                // edit survives, so checkUsername runs once after typing stops.
                handler.removeCallbacks(input_finish_checker);
                isValidateChecker();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field posts no check; isValidateChecker has already disabled save for
                // the empty username.
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });
    }

    /**
     * Accepts 1 to 30 characters. The first character is a letter, '@', '.' or '_'; the optional
     * rest is letters, digits, '.' or '_'. For example, "john_doe" matches and "1john" does not,
     * because a digit cannot come first.
     */
    public static boolean isValidUsername(String usernameEditText) {
        Pattern p = Pattern.compile("^([A-Za-z@._](?:(?:[A-Za-z0-9._]|(?:\\.(?!\\.))){0,28}(?:[A-Za-z0-9._]))?)$");
        Matcher m = p.matcher(usernameEditText);
        return m.matches();
    }

    private void coverImagesOnCall() {
        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker result arrives later in onActivityResult, so setting the tag after
                // takeImage still leaves "cover_image" in place when the result arrives. The same
                // holds when permission is asked for first.
                request = "";
                takeImage();
                request = "cover_image";
            }
        });
    }

    private void saveFragmentDataOnDataBases() {
        saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This user id is read from SharedPreferences, with -1 when the key is missing. It
                // shadows the field of the same name.
                SharedPreferences preferences = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE);
                final int user_id = preferences.getInt("SpecialId",-1);
                final String name = EditTextOfName.getText().toString().trim();
                final String username = EditTextOfUsername.getText().toString().trim();
                final String bio = EditTextOfBio.getText().toString().trim();
                final String websites = EditTextOfWebsites.getText().toString().trim();
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // If every text field matches its stored value (ignoring case), the gender is
                // unchanged and no image was picked, the screen just closes. This needs
                // setValueOnEditText to have supplied non-null values. gender stays null until a
                // real gender is picked, and since equalsIgnoreCase(null) is false, the save path
                // is taken in that case.
                if (myName.equalsIgnoreCase(name) && usernameVALUE.equalsIgnoreCase(username) && statusOfProfile.equalsIgnoreCase(bio) && websiteLocation.equalsIgnoreCase(websites) && gender_value.equalsIgnoreCase(gender) && cover_string_url.equalsIgnoreCase("") && profile_string_url.equalsIgnoreCase("")) {
                    parent_of_profile.getBackLayout();
                } else if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    Toast.makeText(fragmentActivity, "uploading is in progress!", Toast.LENGTH_SHORT).show();
                    // The prompt (position 0) is no gender: the stored one is kept.
                    final String gender_text = spinner.getSelectedItemPosition() == 0 ? gender_value : spinner.getSelectedItem().toString();
                    // The listener hears about the new values before the upload service starts, so
                    // the host can show them at once.
                    listener.changeDataLoadHere(name, username, bio, websites,profile_string_url, cover_string_url , gender_text);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request travels as a HashMap, which is Serializable, in the
                            // service intent. Image fields hold local file paths or "", and
                            // gender_friend_value holds "" unless chooseConnectionList returned a
                            // value.
                            Map<String, String> sendString = new HashMap<>();
                            sendString.put("name", name);
                            sendString.put("username", username);
                            sendString.put("website", websites);
                            sendString.put("bio", bio);
                            sendString.put("gender", gender_text);
                            sendString.put("knowAboutIt","knowAboutIt");
                            sendString.put("user_id", String.valueOf(user_id));
                            sendString.put("profile_string_url", profile_string_url);
                            sendString.put("cover_string_url", cover_string_url);
                            sendString.put("gender_friend_value",changeGenderValue);
                            Intent intent = new Intent(fragmentActivity,updateServices.class);
                            intent.putExtra("sendStringMap", (Serializable) sendString);
                            // startForegroundService is used so that the upload can keep running
                            // on versions that restrict background services.
                            ContextCompat.startForegroundService(fragmentActivity,intent);
                        }
                    });
                    thread.start();
                } else {
                    isValidateChecker();
                    snackbar.setText("check your internet connection! then try again");
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
            }

        });
    }

    private void cancelFragment() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside, so the user must answer.
                // "yes" discards edits by returning to the parent layout, and "no" only closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setTitle("confirmation").setMessage("Are you sure you want to quit! unsaved changes").setCancelable(false).
                        setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                parent_of_profile.getBackLayout();
                            }
                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        }
                }).show();

            }
        });

    }

    private void clickOnframeOfProfileImages() {
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the cover, the tag is set after the picker is launched; the result is
                // only read later in onActivityResult.
                request = "";
                takeImage();
                request = "profile_image";
            }
        });
    }

    /**
     * The host must call this before the view is created. Note the argument order: the cover and
     * profile image names come before websiteLocation, which is not the order used by
     * ChangeInformation.
     */
    public void setValueOnEditText(String myName, String usernameVALUE, String statusOfProfile, String bitmap_coverImage, String bitmap_profileImage, String websiteLocation, String gender_value) {
        this.myName = myName;
        this.usernameVALUE = usernameVALUE;
        this.statusOfProfile = statusOfProfile;
        this.websiteLocation = websiteLocation;
        this.gender_value = gender_value;
        this.bitmap_coverImage = bitmap_coverImage;
        this.bitmap_profileImage = bitmap_profileImage;
    }

    private void setAllDataOnEditText() {
    }
    private void takeImage()
    {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted. For example, one denied permission gives -1.
        int permissionCheck = ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(fragmentActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog is shown only when both permissions call for a rationale.
                // Otherwise the system prompt is requested directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder
                            (fragmentActivity);
                    builder.setCancelable(false);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Files permission is necessary to select Files!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    },
                                    MY_PERMISSIONS_REQUEST_SELECT_IMAGE);
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_SELECT_IMAGE);
                }

            } else {
                // The picker is limited to a single photo and returns under REQUEST_CODE_CHOOSE.
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setActivityTheme(R.style.LibAppTheme)
                        .setActivityTitle("Select any images")
                        .showGifs(true)
                        .showFolderView(false)
                        .setCameraPlaceholder(R.drawable.ic_camera)
                        .enableImagePicker(true)
                        .pickPhoto(this, REQUEST_CODE_CHOOSE);
            }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // chooseConnectionList answers either "resetGender", which puts the spinner back on the
        // stored gender, or "perfect", which accepts the new one.
        if (requestCode == REQUEST_CODE_GENDER && resultCode == Activity.RESULT_OK) {
            String changeGender = data.getStringExtra("changeGender");
            changeGenderValue = data.getStringExtra("changeGenderValue");
            if (changeGender != null && changeGender.equalsIgnoreCase("resetGender")) {
                setSpinnerData();
            } else if (changeGender != null && changeGender.equalsIgnoreCase("perfect") && changeGenderValue != null) {
                Toast.makeText(fragmentActivity, "" + changeGenderValue, Toast.LENGTH_SHORT).show();
                // After this swap, gender holds the old value and gender_value the new spinner
                // item. The two no longer match, so the save handler takes the upload path.
                gender = gender_value;
                gender_value = spinner.getSelectedItem().toString();
            }
        }
        if (requestCode == REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                arrayList.clear();
                arrayList.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                // The profile flow shows the picked original at 150 px straight away. It then
                // compresses a copy to at most 320x320 px as a JPEG at quality 40 on a background
                // thread. Save stays disabled until Glide has loaded the compressed file and
                // profile_string_url points to it.
                if (request.equalsIgnoreCase("profile_image")) {
                    profile_string_url = arrayList.get(0);
                    progressView_bar.setVisibility(View.VISIBLE);
                    saved.setEnabled(false);
                    saved.setTextColor(Color.parseColor("#828282"));
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                compressedProfile = new Compressor(fragmentActivity)
                                        .setMaxWidth(320)
                                        .setMaxHeight(320)
                                        .setQuality(40)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(fragmentActivity.getCacheDir().getAbsolutePath())
                                        .compressToFile(new File(profile_string_url));
                                // Glide and the views must be used on the UI thread, so the
                                // finished file is handed back through runOnUiThread.
                                fragmentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlideApp.with(fragmentActivity.getApplicationContext()).asBitmap().load(compressedProfile.getPath()).centerCrop().placeholder(R.drawable.white_bac).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                progressView_bar.setVisibility(View.GONE);
                                                profile_image.setImageBitmap(resource);
                                                profile_string_url = compressedProfile.getPath();
                                                // Re-running the checker re-enables save if the text
                                                // fields are still valid.
                                                isValidateChecker();
                                            }
                                        });
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    t.start();
                    profile_string_url = arrayList.get(0);
                    GlideApp.with(fragmentActivity.getApplicationContext()).load(arrayList.get(0)).centerCrop().override(150,150).placeholder(R.drawable.white_bac).diskCacheStrategy(DiskCacheStrategy.NONE).into(profile_image);
                } else if (request.equalsIgnoreCase("cover_image")) {
                    large_cover_camera.setVisibility(View.GONE);
                    cover_frame.setVisibility(View.GONE);
                    cover_string_url = arrayList.get(0);
                    saved.setEnabled(false);
                    saved.setTextColor(Color.parseColor("#828282"));
                    progressView.setVisibility(View.VISIBLE);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                compressedCover = new Compressor(fragmentActivity)
                                        .setMaxWidth(640)
                                        .setMaxHeight(480)
                                        .setQuality(75)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(fragmentActivity.getCacheDir().getAbsolutePath())
                                        .compressToFile(new File(cover_string_url));
                                fragmentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlideApp.with(fragmentActivity.getApplicationContext()).asBitmap().load(compressedCover.getPath()).centerCrop().placeholder(R.drawable.white_bac).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                progressView.setVisibility(View.GONE);
                                                cover_image.setImageBitmap(resource);
                                                cover_string_url = compressedCover.getPath();
                                                default_cover_string_url = compressedCover.getPath();
                                                isValidateChecker();
                                            }
                                        });
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    t.start();
                }

            }

        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        // The cropped file's path replaces the cover path that will be uploaded.
                        cover_string_url = FileUtils.getPath(fragmentActivity, resultUri);
                        // The crop always writes to the same Uri. Setting a resource first clears
                        // the Uri stored in the ImageView, so setImageURI reloads the file instead
                        // of skipping what looks like an unchanged Uri.
                        cover_image.setImageResource(R.drawable.white_bac);
                        cover_image.setImageURI(resultUri);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first grant result is checked. If it is granted, the picker opens right away,
        // as in takeImage; a denial shows a warning.
        if (requestCode == MY_PERMISSIONS_REQUEST_SELECT_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setActivityTheme(R.style.LibAppTheme)
                        .setActivityTitle("Select any images")
                        .showGifs(true)
                        .showFolderView(false)
                        .setCameraPlaceholder(R.drawable.ic_camera)
                        .enableImagePicker(true)
                        .pickPhoto(this, REQUEST_CODE_CHOOSE);

                int permissionCheck = ContextCompat.checkSelfPermission(fragmentActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(fragmentActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return;

                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toasty.warning(fragmentActivity, "permission is neccessary to open files", Toast.LENGTH_SHORT, true).show();
            }
            return;
        }

    }

    @Override
    public void onDestroy() {
        // The shared snackbar can be set to an indefinite duration, so it is dismissed when the
        // fragment is destroyed.
        snackbar.dismiss();
        super.onDestroy();
    }
}
