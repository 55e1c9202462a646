/*
 * Builds the profile screen of the user whose id linksAddress.getUser_id returns, and fills its
 * header in two passes. The first pass is the cached username and picture from the local SQLite
 * table. The second is a server fetch of bio, website, names and images, plus three separate count
 * requests, whose callbacks write straight into the header views. The server row is then written
 * back to SQLite, and the name to the "optieagle" shared preferences. The bottom navigation hides
 * every tagged child fragment in show_container and shows or adds the chosen one, while the
 * refresh text rebuilds the current tab. Clicks on counts, tags, mentions and the edit pencil are
 * forwarded to the enclosing parent_of_profile fragment.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;
import static com.velrador.welcome.myapplication.linksAddress.getAddressLinks;
import static com.velrador.welcome.myapplication.linksAddress.networkInfo;

/**
 * Profile screen of the logged-in user. It shows the header (names, bio, website, counts, images)
 * and switches four child tabs inside show_container by the tags in tabTags.
 */
public class myProfile extends Fragment{
    /**
     * Id read once in onCreateView. Every server request, every child bundle and every forwarded
     * click uses it.
     */
    private int user_id;
    private ImageView profile_image, loginAccount, cover_image, pencil;
    /**
     * Full addresses built by getAddressLinks from the picture file names, refreshed by the server
     * fetch and by setAllUpdateInformationData.
     */
    private String cover_image_url, profile_image_url;
    private AutoLinkTextView statusOfProfile;
    private TextView websiteLocation, connections, followers, hash_tags,
            following, loved;
    /**
     * Bound to the main looper in onCreateView. In this class it only posts the delayed stop of
     * the pull-to-refresh spinner.
     */
    private Handler handler;
    private LinearLayout linearOfFollowers, linearOfFollowing, linearOfConnections;
    private FragmentActivity fragmentActivity;
    private TextView recover;
    private CoordinatorLayout coordinateContainer;
    /**
     * Indefinite "No connection" bar, pinned to the top of coordinateContainer in onCreateView.
     */
    private Snackbar snackbar;
    private Snackbar.SnackbarLayout snackbarView;
    private CoordinatorLayout coordinatorLayout;
    private PullToRefreshView mSwipeRefreshLayout;
    private retrofitOfCache retrofitOfCache;
    private PhotoOrVideoView photoOrVideoView;
    private LinearLayout linearLayout;
    private Tags_fragment tags_fragment;
    private expandFragmentProfile expandFragmentProfile;
    private parent_of_profile parent_of_profile;
    private TextView username, myName, refresh_layout;
    private CircleImageView profile;
    /**
     * Set true by a pull-to-refresh. The next bio response clears it and stops the spinner, so a
     * response that is not part of a refresh leaves the spinner alone.
     */
    private boolean refresh;
    /**
     * Raw picture file names as the server returns them, not full addresses. The pencil click
     * hands these to updateInformation.
     */
    private String bitmap_cover_pic;
    private String bitmap_profile_pic;
    private photoFragmentProfile photoFragmentProfile;
    /**
     * Gender from the latest server row or update call, passed on unchanged to updateInformation.
     */
    private String gender;
    private savedData savedData;
    // tags of the child fragments shown in show_container
    private String[] tabTags = new String[]{"myProfile_photo",
            "savedData",
            "expended_list",
            "tagsData"};

    /**
     * The context is cast to FragmentActivity and kept, because onCreateView and every callback
     * use it for fonts, preferences, Glide and intents. A host that is not a FragmentActivity
     * makes this cast throw.
     */
    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.my_profile, container,
                false);
        BottomNavigationViewEx navigationView = coordinatorLayout.findViewById(R.id.gallery_navigate);
        navigationView.enableAnimation(false);
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navigationView.setItemHorizontalTranslationEnabled(false);
        navigationView.setTextSize(12f);
        navigationView.setPadding(0, 0, 0, 1);
        // Icons are set to 23 by 23 and labels to 12, with item shifting and animation turned off,
        // so all four tab labels stay visible.
        navigationView.setIconSize(23, 23);
        navigationView.setTypeface(ResourcesCompat.getFont(fragmentActivity, R.font.noto_sans));
        navigationView.setTextVisibility(true);
        navigationView.setElevation(2);
        fragmentActivity.getSharedPreferences("optieagle", MODE_PRIVATE);
        // Must run before any fetch or child bundle below, since each of them reads user_id.
        user_id = linksAddress.getUser_id(fragmentActivity);
        username = coordinatorLayout.findViewById(R.id.username);
        myName = coordinatorLayout.findViewById(R.id.myName);
        loginAccount = coordinatorLayout.findViewById(R.id.loginAccount);
        loved = coordinatorLayout.findViewById(R.id.loved);
        following = coordinatorLayout.findViewById(R.id.following);
        pencil = coordinatorLayout.findViewById(R.id.pencil);
        // The pencil stays hidden until the server row arrives, so an edit always starts from
        // fetched values.
        pencil.setVisibility(View.GONE);
        coordinateContainer = coordinatorLayout.findViewById(R.id.coordinateContainer);
        statusOfProfile = coordinatorLayout.findViewById(R.id.statusOfProfile);
        websiteLocation = coordinatorLayout.findViewById(R.id.websiteLocation);
        linearOfFollowing = coordinatorLayout.findViewById(R.id.linearOfFollowing);
        linearOfConnections = coordinatorLayout.findViewById(R.id.linearOfConnections);
        linearOfFollowers = coordinatorLayout.findViewById(R.id.linearOfFollowers);
        mSwipeRefreshLayout = coordinatorLayout.findViewById(R.id.mSwipeRefreshLayout);
        handler = new Handler(fragmentActivity.getMainLooper());
        refresh_layout = coordinatorLayout.findViewById(R.id.refresh);
        // Bio and website stay hidden until a non-blank value arrives from the server or from
        // setAllUpdateInformationData.
        statusOfProfile.setVisibility(View.GONE);
        websiteLocation.setVisibility(View.GONE);
        hash_tags = coordinatorLayout.findViewById(R.id.hash_tags);
        recover = coordinatorLayout.findViewById(R.id.delete_post);
        followers = coordinatorLayout.findViewById(R.id.followers);
        profile_image = coordinatorLayout.findViewById(R.id.profile_image);
        profile = coordinatorLayout.findViewById(R.id.profile);
        cover_image = coordinatorLayout.findViewById(R.id.coverImage);
        connections = coordinatorLayout.findViewById(R.id.connections);
        retrofitOfCache = new retrofitOfCache(fragmentActivity);
        photoOrVideoView = new PhotoOrVideoView();
        // Container of the progress wheel. It is shown while online and hidden once the bio
        // response is applied.
        linearLayout = coordinatorLayout.findViewById(R.id.round_to_round);
        photoFragmentProfile = new photoFragmentProfile();
        // This fragment must be nested inside a parent_of_profile fragment. Every click handler
        // and child listener below forwards to this reference.
        parent_of_profile = (parent_of_profile) getParentFragment();
        // The photo tab is the starting content of show_container. Later tab switches rely on it
        // being present, because they pass findFragmentById(R.id.show_container) to
        // requireNonNull.
        getChildFragmentManager().beginTransaction().replace(R.id.show_container,
                photoFragmentProfile, "myProfile_photo").commit();
        // commit only schedules the transaction, so the arguments set here still reach the
        // fragment before it is attached.
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", user_id);
        photoFragmentProfile.setArguments(bundle);
        snackbar = Snackbar.make(coordinateContainer, "No connection",
                Snackbar.LENGTH_INDEFINITE);
        snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // The bar's view lives in a CoordinatorLayout, which lets its layout params be cast and
        // given top gravity instead of the default bottom.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        lp.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(lp);
        statusOfProfile.setTypeface(ResourcesCompat.getFont(fragmentActivity, R.font.noto_sans), Typeface.BOLD);
        // All four tab fragments are created up front so their listeners can be registered before
        // the user ever opens them.
        savedData = new savedData();

        expandFragmentProfile = new expandFragmentProfile();
        tags_fragment = new Tags_fragment();
        // The cached header shows first, and the server fetches further down overwrite it when
        // they answer.
        starting_value_on_sqlite();
        //load starting data
        fetch_all_following();
        fetch_all_follow();
        fetch_all_connections();
        click_following();
        //make refresh container
        refreshContainerListener();
        show_all_loved_profile();
        click_followers();
        open_saved_profile_loved();
        recover_data_load_fragment();
        click_connections();
        //listener on bottom navigation bar to refresh
        onBottomExRefresh(navigationView);
        pencilCancel();
        //internet connection
        NetworkInfo networkInfo = networkInfo(fragmentActivity);
        if (networkInfo != null && networkInfo.isConnected()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
            Toast.makeText(fragmentActivity, "No internet connection",
                    Toast.LENGTH_SHORT).show();
        }
        clickToOpenWebsite();
        listenerOfhashTag();
        click_on_has_tags();
        fetch_bio_website_cover_profile();
        // The listeners are bound to the current fragment instances. onBottomExRefresh
        // re-registers them whenever it replaces an instance.
        tags_fragment_listener();
        photoFragmentProfile_listener();
        savedData_listener();
        loginAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showLoginUserId = new Intent(fragmentActivity, showLoginUserId.class);
                startActivity(showLoginUserId);

            }
        });
        // Each tab follows the same pattern. If its tagged fragment already exists, every tab is
        // hidden and the target is shown again; otherwise the current fragment in show_container
        // is hidden and the target is added with its tag. Only the bookmark and location adds go
        // on the back stack, so Back undoes those two adds only.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                // This transaction is committed only in the branches where the fragment already
                // exists. The add branches build a fresh transaction instead.
                FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                switch (item.getItemId()) {
                    case R.id.album:
                        if (childFragmentManager.findFragmentByTag("myProfile_photo") != null) {
                            // hideFragment commits one transaction per existing tab before this
                            // one, so the target ends up as the only visible child.
                            hideFragment();
                            fragmentTransaction.hide(Objects.requireNonNull(childFragmentManager.findFragmentById(R.id.show_container))).
                                    show(Objects.requireNonNull(childFragmentManager.findFragmentByTag("myProfile_photo"))).commit();
                        } else {
                            hideFragment();
                            getChildFragmentManager().beginTransaction().
                                    hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.show_container))).
                                    add(R.id.show_container, photoFragmentProfile, "myProfile_photo").commit();
                        }
                        return true;
                    case R.id.bookmark:
                        if (childFragmentManager.findFragmentByTag("savedData") != null) {
                            hideFragment();
                            fragmentTransaction.hide(Objects.requireNonNull(childFragmentManager.findFragmentById(R.id.show_container))).
                                    show(Objects.requireNonNull(childFragmentManager.findFragmentByTag("savedData"))).commit();
                        } else {
                            hideFragment();
                            getChildFragmentManager().beginTransaction().
                                    hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.show_container))).
                                    add(R.id.show_container, savedData, "savedData").
                                    addToBackStack(null).commit();
                            // Arguments are set after commit, which still precedes the fragment's
                            // attachment because commit is asynchronous.
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", user_id);
                            savedData.setArguments(bundle);
                        }
                        return true;
                    case R.id.location:
                        if (childFragmentManager.findFragmentByTag("tagsData") != null) {
                            hideFragment();
                            fragmentTransaction.hide(Objects.requireNonNull(childFragmentManager.findFragmentById(R.id.show_container))).
                                    show(Objects.requireNonNull(childFragmentManager.findFragmentByTag("tagsData"))).commit();
                        } else {
                            hideFragment();
                            getChildFragmentManager().beginTransaction().
                                    hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.show_container))).
                                    add(R.id.show_container, tags_fragment, "tagsData").
                                    addToBackStack(null).commit();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", user_id);
                            tags_fragment.setArguments(bundle);
                        }
                        return true;
                    case R.id.list:
                        if (childFragmentManager.findFragmentByTag("expended_list") != null) {
                            hideFragment();
                            fragmentTransaction.hide(Objects.requireNonNull(childFragmentManager.findFragmentById(R.id.show_container))).
                                    show(Objects.requireNonNull(childFragmentManager.findFragmentByTag("expended_list"))).commit();
                        } else {
                            hideFragment();
                            getChildFragmentManager().beginTransaction().
                                    hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.show_container))).
                                    add(R.id.show_container, expandFragmentProfile, "expended_list").
                                    commit();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", user_id);
                            expandFragmentProfile.setArguments(bundle);
                        }
                        return true;
                }

                // Ids not handled above are still reported as selected.
                return true;
            }
        });
        // Starts the wheel animation. Whether it is seen depends on the visibility of its
        // container, set above.
        round_round_progress();
        return coordinatorLayout;
    }

    /**
     * Forwards a tapped item to the parent. The listener receives position before user_id, but
     * load_manage_of_data takes user_id before position, so the arguments are reordered here.
     */
    private void tags_fragment_listener() {
        // The Listener type comes from savedData, so this fragment and savedData share one
        // callback shape.
        tags_fragment.set_url(new savedData.Listener() {
            @Override
            public void urlGet(String url, int image_id, int position, int user_id) {
                parent_of_profile.load_manage_of_data(url, image_id, user_id, position);
            }
        });
    }

    /**
     * Same forwarding as the tags tab, using the user id the item reports, reordered for
     * load_manage_of_data.
     */
    private void savedData_listener() {
        savedData.set_url(new savedData.Listener() {
            @Override
            public void urlGet(String url, int image_id, int position, int user_id) {
                parent_of_profile.load_manage_of_data(url, image_id, user_id, position);
            }
        });
    }

    /**
     * Must be called again whenever photoFragmentProfile is replaced, because the listener belongs
     * to the instance.
     */
    private void photoFragmentProfile_listener() {
        photoFragmentProfile.set_url(new photoFragmentProfile.Listener() {
            @Override
            public void urlGet(String url, int image_id, int position) {
                // This listener passes this fragment's own user_id where the other two listeners
                // pass the one the item reports.
                parent_of_profile.load_manage_of_data(url, image_id, user_id, position);
            }
        });
    }


    /**
     * The refresh text rebuilds whichever tab is selected by removing its tagged fragment and
     * adding a fresh instance under the same tag. Indexes map 0 to photos, 1 to the expanded list,
     * 2 to saved data and 3 to tags, so the menu order must match. requireNonNull holds because a
     * tab can only be selected after its fragment has been added.
     */
    private void onBottomExRefresh(BottomNavigationViewEx bottomNavigationView) {
        refresh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = bottomNavigationView.getCurrentItem();
                if (currentItem == 0) {
                    // The field is reassigned, so later tab switches and OnDestroyPhotoOrVideoView
                    // reach the new instance, and the listener is bound again below.
                    photoFragmentProfile = new photoFragmentProfile();
                    getChildFragmentManager().beginTransaction().
                            remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("myProfile_photo"))).
                            add(R.id.show_container, photoFragmentProfile, "myProfile_photo").commit();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", user_id);
                    photoFragmentProfile.setArguments(bundle);
                    photoFragmentProfile_listener();

                } else if (currentItem == 2) {
                    savedData = new savedData();
                    getChildFragmentManager().beginTransaction().
                            remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("savedData"))).
                            add(R.id.show_container, savedData, "savedData").commit();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", user_id);
                    savedData.setArguments(bundle);
                    savedData_listener();

                } else if (currentItem == 1) {
                    // expandFragmentProfile gets no listener in this class, so only its arguments
                    // are set again.
                    expandFragmentProfile = new expandFragmentProfile();
                    getChildFragmentManager().beginTransaction().
                            remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("expended_list"))).
                            add(R.id.show_container, expandFragmentProfile, "expended_list").commit();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", user_id);
                    expandFragmentProfile.setArguments(bundle);
                } else if (currentItem == 3) {
                    tags_fragment = new Tags_fragment();
                    getChildFragmentManager().beginTransaction().
                            remove(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("tagsData"))).
                            add(R.id.show_container, tags_fragment, "tagsData").commit();
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", user_id);
                    tags_fragment.setArguments(bundle);
                    tags_fragment_listener();
                }
            }
        });
    }

    /**
     * The delete_post view triggers the parent's recover_post for this user.
     */
    private void recover_data_load_fragment() {
        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.recover_post(user_id);
            }
        });
    }

    // show the cached username and profile picture before the server answers
    private void starting_value_on_sqlite() {
        // The row is looked up by the user id as a string. A blank or null username keeps the
        // layout's text, while the picture is always requested, falling back to the default_male
        // placeholder.
        loginSqliteTable loginSqliteTable;
        sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
        loginSqliteTable = sqliteManager.getSpecialId(String.valueOf(user_id));
        if (loginSqliteTable.getUsername() != null && !TextUtils.isEmpty(loginSqliteTable.getUsername().trim()))
            username.setText(loginSqliteTable.getUsername());
        GlideApp.with(fragmentActivity.getApplicationContext()).load(getAddressLinks(user_id, loginSqliteTable.getProfile_pic())).centerCrop().
                override(150, 150).placeholder(R.drawable.default_male).diskCacheStrategy(DiskCacheStrategy.DATA).into(profile);
        // The manager is closed once the row and its file name have been read, and the Glide
        // request continues on its own.
        sqliteManager.close();
    }

    private void round_round_progress() {
        ProgressWheel progressWheel = coordinatorLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
    }

    /**
     * The hash_tags view opens the parent's tag list for this user.
     */
    private void click_on_has_tags() {
        hash_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.loadTagsUserClass(user_id);
            }
        });
    }

    private void listenerOfhashTag() {
        statusOfProfile.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_CUSTOM);
        statusOfProfile.setHashtagModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setPhoneModeColor(ContextCompat.getColor(fragmentActivity, R.color.green));
        statusOfProfile.setUrlModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setSelectedStateColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setMentionModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setEmailModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                if (AutoLinkMode.MODE_MENTION == autoLinkMode) {
                    String[] status = matchedText.split("@");
                    if (status.length > 1)
                        hashTagClass.getMentionClasses(status[1], fragmentActivity, parent_of_profile);
                } else if (AutoLinkMode.MODE_HASHTAG == autoLinkMode) {
                    String[] hashTag = matchedText.split("#");
                    if (hashTag.length > 1)
                        parent_of_profile.loadHashTagLayout(hashTag[1], null);
                }
            }
        });


    }

    /**
     * One transaction is committed per tab tag. Tags whose fragment has never been added are
     * skipped.
     */
    private void hideFragment() {
        for (String tag : tabTags) {
            if (getChildFragmentManager().findFragmentByTag(tag) != null) {
                getChildFragmentManager().beginTransaction().hide
                        (Objects.requireNonNull(getChildFragmentManager().
                                findFragmentByTag(tag))).commit();
            }
        }
    }

    /**
     * The loved count opens the parent's saved and loved list.
     */
    private void open_saved_profile_loved() {
        loved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.loadSaved_profile_loved_data();
            }
        });
    }

    private void show_all_loved_profile() {
    }

    /**
     * Opens the connections list through the parent with the flag set to true.
     */
    private void click_connections() {
        linearOfConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_of_profile.showConnectionData(user_id, true);
            }
        });
    }

    /**
     * Flag 1 opens the followers list, while click_following passes 0 for the following list
     * through the same parent method.
     */
    private void click_followers() {
        linearOfFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_of_profile.loadFollowersData(user_id, 1);
            }
        });
    }

    /**
     * Runs the request on a new thread but only to enqueue it, so the answer arrives through the
     * callback. On success every row in the list is applied in turn, so a later row overwrites an
     * earlier one. Error and failure paths stop the spinner but leave the header as it was.
     */
    private void fetch_bio_website_cover_profile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                retrofitOfCache.getRetrofit().create(serviceApi.class).
                        fetch_bio_website_cover_Myprofile(String.valueOf(user_id)).enqueue(new Callback<List<loginSqliteTable>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<loginSqliteTable>> call,
                                           @NonNull Response<List<loginSqliteTable>> response) {
                        // Only a pull-to-refresh sets this flag, so the spinner is stopped once
                        // and the flag is reset for the next refresh.
                        if (refresh) {
                            refresh = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        List<loginSqliteTable> loginSqliteTables = response.body();
                        if (response.isSuccessful() && response.body() != null
                                && loginSqliteTables.size() != 0) {
                            for (loginSqliteTable loginSqliteTable : loginSqliteTables) {
                                String website = loginSqliteTable.getWebsite();
                                String bio = loginSqliteTable.getBio();
                                // A blank website or bio leaves the current text and visibility
                                // untouched instead of clearing them.
                                if (website != null && !TextUtils.isEmpty(website.trim())) {
                                    websiteLocation.setText(website);
                                    websiteLocation.setVisibility(View.VISIBLE);
                                }
                                if (bio != null && !TextUtils.isEmpty(bio.trim())) {
                                    statusOfProfile.setText(bio);
                                    statusOfProfile.setVisibility(View.VISIBLE);
                                    statusOfProfile.setAutoLinkText(bio);
                                }
                                cover_image_url = getAddressLinks(user_id, loginSqliteTable.getCover_pic());
                                bitmap_cover_pic = loginSqliteTable.getCover_pic();
                                bitmap_profile_pic = loginSqliteTable.getProfile_pic();
                                profile_image_url = getAddressLinks(user_id, loginSqliteTable.getProfile_pic());
                                // The row is cached before the header is filled, so the next open
                                // of this screen starts from these values.
                                insert_new_value_onSqlite(user_id, loginSqliteTable);
                                myName.setText(loginSqliteTable.getName());
                                username.setText(loginSqliteTable.getUsername());
                                gender = loginSqliteTable.getGender();
                                // Hides the progress container and reveals the pencil once real
                                // data is present.
                                linearLayout.setVisibility(View.GONE);
                                pencil.setVisibility(View.VISIBLE);
                                // The same profile picture is loaded twice, at 150 for the small
                                // circle and at 350 for the large image. The cover is loaded at
                                // its natural size.
                                GlideApp.with(fragmentActivity.getApplicationContext()).
                                        load(getAddressLinks(user_id, loginSqliteTable.getProfile_pic())).
                                        centerCrop().
                                        override(150, 150).placeholder(R.drawable.default_male).
                                        diskCacheStrategy(DiskCacheStrategy.DATA).into(profile);
                                GlideApp.with(fragmentActivity.getApplicationContext()).
                                        load(getAddressLinks(user_id, loginSqliteTable.getCover_pic())).
                                        centerCrop().
                                        placeholder(R.drawable.default_cover).
                                        diskCacheStrategy(DiskCacheStrategy.DATA).into(cover_image);
                                GlideApp.with(fragmentActivity.getApplicationContext()).
                                        load(getAddressLinks(user_id, loginSqliteTable.getProfile_pic())).
                                        centerCrop().
                                        override(350, 350).placeholder(R.drawable.default_male).
                                        diskCacheStrategy(DiskCacheStrategy.DATA).into(profile_image);
                            }
                        } else {
                            Log.i("serverSideError", "" + response);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<loginSqliteTable>> call, @NonNull Throwable t) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces this user's cached row on a background thread. It stamps the row with the id and
     * the "SpecialId:" key, deletes any row matching it, then inserts. The cipher-related
     * exceptions declared by insertLoginData are only printed, and the name is then stored in
     * preferences with the asynchronous apply.
     */
    private void insert_new_value_onSqlite(int user_id, loginSqliteTable table) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                table.setUser_id(user_id);
                table.setString_key("SpecialId:" + user_id);
                sqliteManager.deleteLoginData(table);
                try {
                    sqliteManager.insertLoginData(table);
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
                sqliteManager.close();
                SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("myName", table.getName());
                edit.apply();
            }
        }).start();
    }

    private String setWebsites(String linkWebsites) {
        if (linkWebsites != null && !linkWebsites.isEmpty()) {
            if (!linkWebsites.startsWith("www.") && !linkWebsites.startsWith("http://")
                    && !linkWebsites.startsWith("https://")) {
                linkWebsites = "www." + linkWebsites;
            }
            if (!linkWebsites.startsWith("http://") && !linkWebsites.startsWith("https://")) {
                linkWebsites = "http://" + linkWebsites;
            }
        } else {
            Toast.makeText(fragmentActivity, "find an empty url", Toast.LENGTH_SHORT).show();
        }

        return linkWebsites;
    }

    /**
     * Sends the normalised website text to webviewActivity under the "websites" extra.
     */
    private void clickToOpenWebsite() {
        websiteLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragmentActivity, webviewActivity.class);
                intent.putExtra("websites", setWebsites(websiteLocation.getText().toString()));
                startActivity(intent);
            }
        });
    }

    /**
     * Starts an edit only when both the cover and the large profile image currently hold bitmaps.
     * It passes the stored file names and the displayed texts, not the bitmaps themselves.
     */
    private void pencilCancel() {
        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap cover_image_bitmap = ((BitmapDrawable) cover_image.getDrawable()).getBitmap();
                Bitmap profile_image_bitmap = ((BitmapDrawable) profile_image.getDrawable()).getBitmap();
                if (cover_image_bitmap != null && profile_image_bitmap != null) {
                    parent_of_profile.updateInformation(myName.getText().toString(), username.getText().toString(),
                            bitmap_cover_pic, bitmap_profile_pic,
                            statusOfProfile.getText().toString(), websiteLocation.getText().toString(), gender);
                }
            }
        });
    }

    /**
     * Flag 0 asks the parent for the following list.
     */
    private void click_following() {
        linearOfFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_of_profile.loadFollowersData(user_id, 0);
            }
        });
    }

    /**
     * The server answers with the count as text in getRename. A blank or unsuccessful answer
     * leaves the previous number in place, and failures are ignored.
     */
    private void fetch_all_connections()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // The user id is sent under both keys of this request.
                map.put("fetch_all_connections_count_in_number", String.valueOf(user_id));
                map.put("user_id", String.valueOf(user_id));
                retrofitOfCache.getRetrofit().create(serviceApi.class).
                        fetch_all_connections_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if (response.isSuccessful() && response.body() != null
                                && !TextUtils.isEmpty(success.getRename())) {
                            connections.setText(success.getRename());
                        } else {
                            Log.i("server problem", "" + response);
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
     * Same pattern as the connections count, with the answer trimmed before display.
     */
    private void fetch_all_follow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_all_followers_count_in_number", String.valueOf(user_id));
                retrofitOfCache.getRetrofit().create(serviceApi.class).
                        fetch_all_followers_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if (response.isSuccessful() && response.body() != null
                                && !TextUtils.isEmpty(success.getRename())) {
                            followers.setText(success.getRename().trim());
                        } else {
                            Log.i("problem creating", "" + response);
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
     * Same pattern again, for the following count. Unsuccessful answers are not logged here.
     */
    private void fetch_all_following() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_all_following_count_in_number", String.valueOf(user_id));
                retrofitOfCache.getRetrofit().create(serviceApi.class).
                        fetch_all_following_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if (response.isSuccessful() && response.body() != null
                                && !TextUtils.isEmpty(success.getRename())) {
                            following.setText(success.getRename().trim());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Applies edited profile values to the header. Name and username are always set. A blank bio
     * or website hides and clears its view. A picture is reloaded and its stored name replaced
     * only when the value is not null and not "noProfileImage" or "noCoverImage", compared
     * ignoring case; otherwise the old image stays. Always returns true.
     */
    public boolean setAllUpdateInformationData(String nameOfUser,String username,String bio,String websites,
                                       String url_profile_pic,String url_cover_pic,String gender)
    {
        this.myName.setText(nameOfUser);
        this.username.setText(username);
        if (bio != null && !TextUtils.isEmpty(bio.trim())) {
            this.statusOfProfile.setText(bio);
            this.statusOfProfile.setVisibility(View.VISIBLE);
            this.statusOfProfile.setAutoLinkText(bio);
        }else {
            this.statusOfProfile.setVisibility(View.GONE);
            this.statusOfProfile.setAutoLinkText("");
        }
        if (websites != null && !TextUtils.isEmpty(websites.trim())) {
            this.websiteLocation.setText(websites);
            this.websiteLocation.setVisibility(View.VISIBLE);
        }else {
            this.websiteLocation.setVisibility(View.GONE);
            this.websiteLocation.setText("");
        }
        this.gender = gender;
        // Both the 350 and 150 views are reloaded so the two copies of the profile picture stay
        // the same.
        if (url_profile_pic != null &&
                !url_profile_pic.equalsIgnoreCase("noProfileImage")) {
            Log.i("profile_pic",url_profile_pic);
            GlideApp.with(fragmentActivity.getApplicationContext()).
                    load(getAddressLinks(user_id, url_profile_pic)).
                    centerCrop().
                    override(350,350).placeholder(R.drawable.default_male).
                    diskCacheStrategy(DiskCacheStrategy.DATA).into(profile_image);

            GlideApp.with(fragmentActivity.getApplicationContext()).
                    load(getAddressLinks(user_id, url_profile_pic)).
                    centerCrop().
                    override(150,150).placeholder(R.drawable.default_male).
                    diskCacheStrategy(DiskCacheStrategy.DATA).into(profile);
            profile_image_url = getAddressLinks(user_id,url_profile_pic);
            this.bitmap_profile_pic = url_profile_pic;
        }
        if (url_cover_pic != null &&
                !url_cover_pic.equalsIgnoreCase("noCoverImage")) {
            GlideApp.with(fragmentActivity.getApplicationContext()).
                    load(getAddressLinks(user_id, url_cover_pic)).
                    centerCrop().
                    placeholder(R.drawable.default_cover).
                    diskCacheStrategy(DiskCacheStrategy.DATA).into(cover_image);
            cover_image_url = getAddressLinks(user_id,url_cover_pic);
            this.bitmap_cover_pic = url_cover_pic;
        }
        return true;
    }



    /**
     * While online, a pull sets refresh and re-runs all four fetches; only the bio response stops
     * the spinner. Offline, a toast appears and the spinner stops at once.
     */
    private void refreshContainerListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo = networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    refresh = true;
                    //call all functions
                    fetch_all_connections();
                    fetch_all_follow();
                    fetch_all_following();
                    fetch_bio_website_cover_profile();
                } else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // stop the refresh indicator after five seconds in any case
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Forwards to whichever photo tab instance is current, which after a refresh is the rebuilt
     * one. The null check skips the call when no instance exists yet.
     */
    public void OnDestroyPhotoOrVideoView(int position) {
        if (photoFragmentProfile != null) {
            photoFragmentProfile.OnDestroyPhotoOrVideoView(position);
        }
    }
}
