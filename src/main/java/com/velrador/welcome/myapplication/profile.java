/*
 * Shows another user's profile to the signed-in user: the viewed id comes from the fragment
 * arguments and the viewer's id from the "optieagle" preferences. onCreateView builds the views,
 * wires every click listener and starts a series of fetch_* methods, each of which sends its
 * request from a new thread. Their Retrofit callbacks fill in the counts, the follow and
 * connection state, the bio, website and images, and which tabs can be used. Several fields link
 * those callbacks to later taps: totalFollowers and totalFollowing, followMarker, str_request,
 * request and refresh. Navigation to other screens goes through the parent_of_profile fragment,
 * which must host this one. onAttach must run before onCreateView, because every Context use and
 * the Handler depend on the activity it stores.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.roger.catloadinglibrary.CatLoadingView;
import com.yalantis.phoenix.PullToRefreshView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.support.design.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED;

public class profile extends Fragment {
    private TextView connections,followers,following,myName,Myusername,friend_notice;
    private LinearLayout linearOfFollowing,linearOfFollowers,linearOfConnections;
    /**
     * Read from the arguments; it is shown under the name and passed to loadErrorFragment when the
     * profile cannot be loaded or is blocked.
     */
    private String username;
    /**
     * name titles the block dialog. sub_title is set by fetch_bio_website_cover_profile and by
     * sendStarWithMap, and is handed to the Feedback dialog when the star is set.
     */
    private String name,sub_title;
    /**
     * Stored by onAttach and used as the Context for views, toasts, preferences, services and
     * image loading.
     */
    private FragmentActivity fragmentActivity;
    private PullToRefreshView mSwipeRefreshLayout;
    private BottomNavigationViewEx bottomNavigationView;
    /**
     * search_id is the viewed profile, user_id is the signed-in user, and accept_id is copied from
     * each row that fetch_bio_website_cover_profile receives.
     */
    private int search_id,user_id,accept_id;
    private CircleImageView profile_image,profile_2;
    private TextView websiteLocation;
    /**
     * The same tags that onCreateView and the navigation listener give the four tab fragments;
     * hideFragment hides only fragments whose tag is listed here.
     */
    private String[] tabTags = new String[]{"myProfile_photo", "savedData", "expended_list","tagsData"};
    private photoFragmentProfile photoFragmentProfile;
    private expandFragmentProfile expandFragmentProfile;
    private savedData savedData;
    private LinearLayout round_linear;
    private Tags_fragment tags_fragment;
    private PhotoOrVideoView photoOrVideoView;
    private ImageView coverImage,goBack;
    private ToggleButton star;
    private ToggleButton send_follow_request,hash_tags;
    private CoordinatorLayout coordinatorLayout;
    /**
     * followMarker holds "follow_request_drawable_on" only while an incoming follow is shown. str_request
     * holds the label that picks the connectionDialogShow action.
     */
    private String followMarker = "",str_request="";
    /**
     * Set to true by pull-to-refresh; the next reply to fetch_bio_website_cover_profile clears it
     * and stops the refresh animation.
     */
    private boolean refresh;
    /**
     * request holds the connection_request value from the last profile row and is passed to
     * respond_request when the Respond action is used.
     */
    private String totalFollowers,totalFollowing,request;
    /**
     * Bound to the main looper in onAttach, so delayed runnables posted to it may touch views.
     */
    private Handler handler;
    private ToggleButton connectionDialogShow,choice;
    private AutoLinkTextView statusOfProfile;
    /**
     * Created only when a block is confirmed; onDismiss closes it and sets it back to null.
     */
    private CatLoadingView catLoadingView;
    /**
     * Serves the count and relation fetches and the follow calls, while serviceApi, built from
     * serviceGenerator, serves blocking, stars and reports.
     */
    private retrofitOfCache retrofitOfCache;
    private parent_of_profile parent_of_profile;
    private serviceApi serviceApi;
    @Override
    public void onAttach(Context context) {
       // The cast throws ClassCastException if the host is not a FragmentActivity; the handler is
       // created from the same activity.
       fragmentActivity = (FragmentActivity)context;
        handler = new Handler(fragmentActivity.getMainLooper());
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup
                             container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned root to
        // container itself.
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_profile,container,false);
        bottomNavigationView = coordinatorLayout.findViewById(R.id.gallery_navigate_profile);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.setLabelVisibilityMode(LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setItemHorizontalTranslationEnabled(false);
        bottomNavigationView.setTextSize(12);
        bottomNavigationView.setPadding(0, 0, 0, 1);
        bottomNavigationView.setIconSize(23, 23);
        bottomNavigationView.setElevation(2);
        bottomNavigationView.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans));
        bottomNavigationView.setTextVisibility(true);
        // Items 2 and 3 (saved and tags) start out not clickable; fetch_bio_website_cover_profile
        // makes them clickable unless the server marks them "hide".
        BottomNavigationItemView bottomSaved = bottomNavigationView.getBottomNavigationItemView(2);
        BottomNavigationItemView bottomTags = bottomNavigationView.getBottomNavigationItemView(3);
        bottomSaved.setClickable(false);
        bottomTags.setClickable(false);
        photoOrVideoView = new PhotoOrVideoView();
        coverImage = coordinatorLayout.findViewById(R.id.coverImage);
        photoFragmentProfile = new photoFragmentProfile();
        hash_tags = coordinatorLayout.findViewById(R.id.hash_tags);
        profile_2 = coordinatorLayout.findViewById(R.id.profile);
        goBack = coordinatorLayout.findViewById(R.id.goBack);
        star = coordinatorLayout.findViewById(R.id.heartOnProfile);
        profile_image = coordinatorLayout.findViewById(R.id.profile_image);
        websiteLocation = coordinatorLayout.findViewById(R.id.websiteLocation);
        friend_notice = coordinatorLayout.findViewById(R.id.friend_notice);
        serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
        statusOfProfile = coordinatorLayout.findViewById(R.id.statusOfProfile);
        linearOfFollowing = coordinatorLayout.findViewById(R.id.linearOfFollowing);
        linearOfConnections = coordinatorLayout.findViewById(R.id.linearOfConnections);
        // The connections row stays disabled until a fetched row shows the connection list is not
        // hidden.
        linearOfConnections.setEnabled(false);
        linearOfFollowers = coordinatorLayout.findViewById(R.id.linearOfFollowers);
        mSwipeRefreshLayout =  coordinatorLayout.findViewById(R.id.mSwipeRefreshLayout);
        // The website, bio and friend notice stay hidden until fetch_bio_website_cover_profile has
        // values to show.
        websiteLocation.setVisibility(View.GONE);
        statusOfProfile.setVisibility(View.GONE);
        friend_notice.setVisibility(View.GONE);
        // The parent must be a parent_of_profile, or this cast throws; every navigation listener
        // below calls into it.
        parent_of_profile = (parent_of_profile) getParentFragment();

        send_follow_request = coordinatorLayout.findViewById(R.id.send_follow_request);
        following = coordinatorLayout.findViewById(R.id.following);
        followers = coordinatorLayout.findViewById(R.id.followers);
        connections = coordinatorLayout.findViewById(R.id.connections);
        myName = coordinatorLayout.findViewById(R.id.myName_profile);
        Myusername = coordinatorLayout.findViewById(R.id.username);
        // A missing SpecialId gives user_id -1.
        SharedPreferences preferences = fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);
        // With no arguments, search_id keeps its default of 0 and name and username stay null.
        Bundle bundle = getArguments();
        if(bundle!=null){
            // If the arguments lack "user_id", search_id is -1.
            search_id = bundle.getInt("user_id",-1);
            username = bundle.getString("username");
            name = bundle.getString("name");
        }
        user_id = preferences.getInt("SpecialId",-1);
        myName.setText(name);
        Myusername.setText(username);
        // commit() only schedules the transaction, so the arguments set just below are in place
        // before the photo fragment is attached.
        getChildFragmentManager().beginTransaction().replace(R.id.container_of_profile_profile,photoFragmentProfile,"myProfile_photo").commit();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("user_id",search_id);
        photoFragmentProfile.setArguments(bundle1);
        // Taps on a photo are forwarded with search_id as the owner of the image.
        photoFragmentProfile.set_url(new photoFragmentProfile.Listener() {
            @Override
            public void urlGet(String url,int image_id,int position) {
                parent_of_profile.load_manage_of_data(url,image_id,search_id,position);
            }
        });
        // Attaches the follow button's click listener, which uses followMarker and the two count
        // fields filled in later by the fetches.
        send_follow_request();
        connectionDialogShow = coordinatorLayout.findViewById(R.id.connectionList_profile);
        choice = coordinatorLayout.findViewById(R.id.choice);
        // Must exist before the fetch_* calls below, which read it from their threads.
        retrofitOfCache = new retrofitOfCache(fragmentActivity);

        connectionDialogShow.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans));
        send_follow_request.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans));
        hash_tags.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans));
        choice.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans));
        statusOfProfile.setTypeface(ResourcesCompat.getFont(fragmentActivity,R.font.noto_sans),Typeface.BOLD);

        expandFragmentProfile = new expandFragmentProfile();

        savedData = new savedData();
        // Registered right after savedData is created, so that tab's image taps reach
        // parent_of_profile.
        savedDataListener();

        tags_fragment = new Tags_fragment();
        tags_fragmentListener();
        // Each fetch sends its request on its own thread, and the replies can arrive in any order.
        fetch_all_following();
        attach_popUpListener();

        click_following();
        click_followers();
        heartOnProfileOnChecked();
        click_connections();

        onRefreshListener();

        checkedAndUncheckedStar();

        fetch_all_follow();
        fetch_all_connections();
        fetch_connection_and_follow_request();
        fetch_bio_website_cover_profile();

        listenerOfhashTag();
        clickOfUsesHash_tags();
        goBackCancelFragment();
        clickToOpenWebsite();
        round_to_round();
        // Starts serviceOfProfile for the viewed profile, sending search_id as an extra.
        Intent intent = new Intent(fragmentActivity,serviceOfProfile.class);
        intent.putExtra("search_id",search_id);
        fragmentActivity.startService(intent);

        // A ToggleButton flips its checked state before onClick runs, so each branch sets the
        // state back by hand and then calls the matching connection_request_action method.
        connectionDialogShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked after the tap means it was unchecked before, so a new connection request
                // is sent. For example, after a "pending" request sent by the other user,
                // str_request is "Respond" and the button is checked; a tap unchecks it, the
                // Respond branch checks it again and calls respond_request.
                if(connectionDialogShow.isChecked()){
                    connectionDialogShow.setChecked(false);
                    connectionDialogShow.setText("Request");
                    connection_request_action.sendRequestOnServer(fragmentActivity,send_follow_request,search_id,connectionDialogShow,followers);
                }else if(str_request.equalsIgnoreCase("Respond")) {
                    connectionDialogShow.setChecked(true);
                    connectionDialogShow.setText(str_request);
                    connection_request_action.respond_request(connections, fragmentActivity, connectionDialogShow, serviceApi, user_id, search_id, str_request, null, null,getChildFragmentManager(),request);
                }else if(str_request.equalsIgnoreCase("Connect")){
                    connectionDialogShow.setChecked(true);
                    connectionDialogShow.setText(str_request);
                    connection_request_action.connect_request(connections,fragmentActivity,connectionDialogShow,serviceApi,user_id,search_id,str_request,null,null);
                }else{
                    connectionDialogShow.setChecked(true);
                    connectionDialogShow.setText("Send");
                    connection_request_action.delete_request(fragmentActivity,connectionDialogShow,serviceApi,user_id,search_id,null,null);

                }
            }
        });

        // Each tab hides every known child fragment and shows its own fragment by tag. The first
        // time a tab is used, every known child fragment is hidden too and its fragment is added
        // on top. Returning true marks the tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (item.getItemId()) {
                    case R.id.album:
                        if (fragmentManager.findFragmentByTag("myProfile_photo") != null) {
                            hideFragment();
                            transaction.show(Objects.requireNonNull(fragmentManager.findFragmentByTag("myProfile_photo"))).commit();
                        } else {
                            hideFragment();
                            // findFragmentById returns the fragment last added to the container;
                            // requireNonNull throws if the container is empty.
                            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.container_of_profile_profile))).add(R.id.container_of_profile_profile, photoFragmentProfile, "myProfile_photo").commit();
                        }
                        break;
                    case R.id.list:
                        if (fragmentManager.findFragmentByTag("expended_list") != null) {
                            hideFragment();
                            transaction.show(Objects.requireNonNull(fragmentManager.findFragmentByTag("expended_list"))).commit();
                        } else {
                            hideFragment();
                            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.container_of_profile_profile))).add(R.id.container_of_profile_profile, expandFragmentProfile, "expended_list").commit();
                            // The add has only been scheduled, so these arguments still reach
                            // expandFragmentProfile before it is attached.
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", search_id);
                            expandFragmentProfile.setArguments(bundle);
                        }
                        break;
                    case R.id.bookmark:
                        if (fragmentManager.findFragmentByTag("savedData") != null) {
                            hideFragment();
                            transaction.show(Objects.requireNonNull(fragmentManager.findFragmentByTag("savedData"))).commit();
                        } else {
                            hideFragment();
                            // Unlike the album and list tabs, this add goes on the back stack, so
                            // a back press undoes it.
                            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.container_of_profile_profile))).add(R.id.container_of_profile_profile, savedData, "savedData").addToBackStack(null).commit();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", search_id);
                            savedData.setArguments(bundle);
                        }
                        break;
                    case R.id.location:
                        if (fragmentManager.findFragmentByTag("tagsData") != null) {
                            hideFragment();
                            transaction.show(Objects.requireNonNull(fragmentManager.findFragmentByTag("tagsData"))).commit();
                        } else {
                            hideFragment();
                            // Also put on the back stack, the same as the saved tab.
                            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.container_of_profile_profile))).add(R.id.container_of_profile_profile, tags_fragment, "tagsData").addToBackStack(null).commit();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", search_id);
                            tags_fragment.setArguments(bundle);
                        }
                        break;
                }
                // Returning true for every item, including ids not handled above, marks the tapped
                // item as selected.
                return true;
            }
        });

        return coordinatorLayout;
    }

    private void clickOfUsesHash_tags() {
        // Opens the tag list of the viewed profile through the parent.
        hash_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.loadTagsUserClass(search_id);
            }
        });
    }

    /**
     * Shows the spinner row while a network is available; fetch_bio_website_cover_profile hides it
     * when its reply arrives. With no network the row is hidden at once and a toast is shown.
     */
    private void round_to_round(){
        round_linear = coordinatorLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = coordinatorLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
        if(networkInfo!= null && networkInfo.isConnected()){
            round_linear.setVisibility(View.VISIBLE);
        }else{
            round_linear.setVisibility(View.GONE);
            Toast.makeText(fragmentActivity,"No internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    private void tags_fragmentListener() {
        // The owner id here comes from the callback's own user_id parameter, which hides the field
        // of the same name, and not from search_id.
        tags_fragment.set_url(new savedData.Listener() {
            @Override
            public void urlGet(String url,int image_id,int position,int user_id) {
                parent_of_profile.load_manage_of_data(url,image_id,user_id,position);
            }
        });
    }

    private void savedDataListener() {
        // As with the tags tab, the owner id comes from the callback and not from search_id.
        savedData.set_url(new savedData.Listener() {
            @Override
            public void urlGet(String url,int image_id,int position,int id) {
                parent_of_profile.load_manage_of_data(url,image_id,id,position);
            }
        });
    }

    private void attach_popUpListener() {
        // A new PopupMenu is inflated from profile_menu on every tap, anchored to the choice
        // button.
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(fragmentActivity,choice);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.profile_menu,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.block:
                                // Confirming dismisses the dialog, checks the network, shows the
                                // cat loader and calls blockPerson_with_id; onDismiss closes the
                                // loader once the reply succeeds.
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Block "+name)
                                        .setContentText("Are you sure?")
                                        .setConfirmText("Yes,Block it!")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                                NetworkInfo net = linksAddress.networkInfo(fragmentActivity);
                                                if(net!= null && net.isConnected()) {
                                                    catLoadingView = new CatLoadingView();
                                                    if (catLoadingView.isVisible()) {
                                                        Toast.makeText(fragmentActivity, "something went wrong try again", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        catLoadingView.show(getChildFragmentManager(), "catLoadingView");
                                                        catLoadingView.setCanceledOnTouchOutside(true);
                                                        catLoadingView.setText(".");
                                                        blockPerson_with_id();
                                                    }
                                                }else{
                                                    Toast.makeText(fragmentActivity,"No Internet Connection",Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })
                                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                            }
                                        });
                                // Not cancelable, so only the confirm or cancel button closes the
                                // dialog.
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                                break;
                            case R.id.report:
                                reportDialog reportDialog = new reportDialog();
                                reportDialog.show(getChildFragmentManager(),"reportDialog");
                                reportDialog.setCancelable(false);
                                // Tells the report dialog that it concerns a profile; the text it
                                // collects can come back through sendReportOnServer.
                                reportDialog.reportForProfile(true);
                                break;
                        }

                        // Returns false for both menu items.
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * The request is enqueued from a worker thread; Retrofit on Android delivers the callbacks on
     * the main thread, so the UI work in onResponse runs there. On success the page is marked for
     * refresh, the viewed user's saved search row is deleted, the parent swaps in the error
     * fragment, the loader is closed, MainActivity is told of the block and the server's text is
     * shown. A non-successful reply runs none of these steps.
     */
    private void blockPerson_with_id(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<String, String>();
                map.put("block_person_with_user_id",String.valueOf(user_id));
                map.put("search_id",String.valueOf(search_id));
                serviceApi.block_person(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if(response.isSuccessful() && response.body()!= null){
                            success success = response.body();
                            linksAddress.refreshPage(true,fragmentActivity);
                            sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                            loginSqliteTable loginSqliteTable = new loginSqliteTable();
                            loginSqliteTable.setUser_id(search_id);
                            sqliteManager.deleteMethodOfSearches(loginSqliteTable);
                            parent_of_profile.loadErrorFragment(username,true);
                            onDismiss();
                            // The cast requires the host activity to be MainActivity.
                            Objects.requireNonNull(((MainActivity) fragmentActivity)).block_person_Activated();
                            Toast.makeText(fragmentActivity,""+success.getRename(),Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toast.makeText(fragmentActivity,""+t.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * catLoadingView is cleared after dismissing, so a second call does nothing. It is left alone
     * once it went with this profile (a block removes the profile at once).
     */
    private void onDismiss() {
        // The isAdded check also makes a call before any block was started do nothing, because
        // catLoadingView is still null then.
        if(catLoadingView!= null && catLoadingView.isAdded()){
            catLoadingView.dismiss();
            catLoadingView = null;
        }
    }

    /**
     * Each listed tag that has a fragment is hidden in its own transaction; tags with no fragment
     * yet are skipped.
     */
    private void hideFragment() {
        for (String tag : tabTags) {
            if (getChildFragmentManager().findFragmentByTag(tag) != null) {
                getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag(tag))).commit();
            }
        }
    }

    private void listenerOfhashTag() {
        // Enables several link modes; clicks are handled only for mentions and hashtags, and
        // clicks on phone, URL or custom links do nothing here.
        statusOfProfile.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_MENTION,
                AutoLinkMode.MODE_CUSTOM);
        statusOfProfile.setHashtagModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setPhoneModeColor(ContextCompat.getColor(fragmentActivity, R.color.green));
        statusOfProfile.setUrlModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setSelectedStateColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setMentionModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setEmailModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                // For "@user", split("@") gives ["", "user"], so "user" goes to getMentionClasses;
                // with one part or none the click is ignored.
                if(AutoLinkMode.MODE_MENTION == autoLinkMode){
                    String nam[] = matchedText.split("@");
                    if(nam.length>1){
                        hashTagClass.getMentionClasses(nam[1],fragmentActivity,parent_of_profile);
                    }else{
                        return;
                    }
                }else if(AutoLinkMode.MODE_HASHTAG == autoLinkMode){
                    // For "#travel", split("#") gives ["", "travel"], so the parent opens the
                    // hashtag layout for "travel".
                    String name[] = matchedText.split("#");
                        if(name.length>1){
                            parent_of_profile.loadHashTagLayout(name[1],null);
                        }else{
                            return;
                        }
                }
            }
        });
    }

    private void onRefreshListener() {
        // With a network, refresh is set and all five fetches run again; the bio fetch's reply
        // stops the animation. Without one, an error toast appears and the animation stops at
        // once. In both cases a runnable posted for 5000 ms later stops the animation in case no
        // reply has done so.
        mSwipeRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if(networkInfo!= null && networkInfo.isConnected()){
                    refresh = true;
                    fetch_all_connections();
                    fetch_all_follow();
                    fetch_all_following();
                    fetch_bio_website_cover_profile();
                    fetch_connection_and_follow_request();
                }else{
                    Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                },5000);
            }
        });
    }

    private void checkedAndUncheckedStar() {
        // The tap has already flipped the star, so isChecked() is the new state. A newly checked
        // star opens Feedback with "star_profile_delete". A newly unchecked star is set checked
        // again and opens Feedback with "star_profile" and the current sub_title.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback feedback = new Feedback();
                feedback.show(getChildFragmentManager(),"feedback");
                feedback.setCancelable(false);
                if(star.isChecked()){
                    Bundle bundle = new Bundle();
                    bundle.putString("layout_name","star_profile_delete");
                    bundle.putInt("layout",R.layout.sub_title_profile);
                    feedback.setArguments(bundle);

                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("layout_name","star_profile");
                    bundle.putInt("layout",R.layout.sub_title_profile);
                    bundle.putString("sub_title",sub_title);
                    star.setChecked(true);
                    feedback.setArguments(bundle);
                }
            }
        });
    }

  /**
   * Sends the star map on a worker thread. Only a successful reply whose trimmed text is "failed"
   * is logged; other replies and failures are ignored.
   */
  private void sendStarOnServer(Map<String,String> mapWithString){
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_data_on_server(mapWithString).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if(response.isSuccessful() && response.body()!= null){
                            if(response.body().getRename().trim().equalsIgnoreCase("failed")){
                                Log.i("server_side_error","" + response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    private void heartOnProfileOnChecked() {
        // Runs on every change of the checked state, including calls to setChecked from the
        // fetches, so each one replays the bounce.
        star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Scales the star from 70% to full size on both axes around a pivot at 70% of its
                // width and height, over 500 ms with a bounce.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f,1.0f,0.7f,1.0f, Animation.RELATIVE_TO_SELF,0.7f,Animation.RELATIVE_TO_SELF,0.7f);
                scaleAnimation.setDuration(500);
               BounceInterpolator bounceInterpolator = new BounceInterpolator();
               scaleAnimation.setInterpolator(bounceInterpolator);
               buttonView.startAnimation(scaleAnimation);
            }
        });
    }

    private void click_following() {
        linearOfFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is 0 here and 1 for the followers row, which is how the
                // parent tells the two lists apart.
                parent_of_profile.loadFollowersData(search_id,0);
            }
        });
    }

    private void click_followers() {
        linearOfFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_of_profile.loadFollowersData(search_id,1);
            }
        });
    }

    private void click_connections() {

        linearOfConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the connection list of the viewed profile through the parent, passing
               // false.
               parent_of_profile.showConnectionData(search_id,false);
            }
        });
    }

    private void goBackCancelFragment() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The parent is looked up again at click time instead of using the stored field.
               parent_of_profile parent_of_profile = (parent_of_profile)getParentFragment();
               parent_of_profile.getBackLayout();
            }
        });
    }

    /**
     * Uses a new serviceApi from serviceGenerator instead of retrofitOfCache. Each returned row
     * sets the star, the connection row, the friend notice, the tab clickability, the bio, the
     * website and the images, so with several rows the last one decides. An empty, failed or null
     * reply hides the spinner and replaces the profile with the error fragment.
     */
    private void fetch_bio_website_cover_profile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
                Map<String,String> map = new HashMap<String, String>();
                map.put("fetch_bio_website_cover_profile",String.valueOf(search_id));
                map.put("user_id",String.valueOf(user_id));
                serviceApi.fetch_bio_website_cover_profile(map).enqueue(new Callback<List<loginSqliteTable>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<loginSqliteTable>> call, @NonNull Response<List<loginSqliteTable>> response) {
                        // May be null; the condition below checks response.body() before calling
                        // size().
                        List<loginSqliteTable> checkConnection = response.body();
                        // Checked before the success test, so any reply, good or bad, ends a
                        // pull-to-refresh.
                        if(refresh){
                            refresh = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if(response.isSuccessful() && response.body()!= null && (checkConnection.size()!= 0)){
                            for(loginSqliteTable sqliteTable:checkConnection){
                                round_linear.setVisibility(View.GONE);
                                String website,bio;
                                int search_user_id;
                                website = sqliteTable.getWebsite();
                                bio = sqliteTable.getBio();
                                search_user_id = sqliteTable.getSearch_id();
                                sub_title = sqliteTable.getSub_title();
                                request = sqliteTable.getConnection_request();
                                accept_id = sqliteTable.getAccept_id();
                                // The star is checked only when the row's search id matches the
                                // profile being viewed.
                                if(search_user_id == search_id){
                                    star.setChecked(true);
                                }else{
                                    star.setChecked(false);
                                }
                                // A null value or anything other than "hide" enables the
                                // connections row.
                                if(sqliteTable.getConnection()!= null && sqliteTable.getConnection().equalsIgnoreCase("hide")){
                                    linearOfConnections.setEnabled(false);
                                }else{
                                    linearOfConnections.setEnabled(true);
                                }
                                // An accepting value of "pending" shows "<connection_request>
                                // (pending)", for example "friend (pending)". "accept" shows the
                                // value from linksAddress.getConnectionValue followed by "
                                // (accept)". Any other non-blank value leaves friend_request null,
                                // and the notice shows no text.
                                if(sqliteTable.getAccepting()!= null && !TextUtils.isEmpty(sqliteTable.getAccepting().trim())){
                                    friend_notice.setVisibility(View.VISIBLE);
                                    String friend_request = null;
                                    if(sqliteTable.getAccepting().equalsIgnoreCase("pending")){
                                        friend_request = sqliteTable.getConnection_request()+" ("+sqliteTable.getAccepting()+")";
                                    }else if(sqliteTable.getAccepting().equalsIgnoreCase("accept")){
                                        friend_request = linksAddress.getConnectionValue(fragmentActivity,
                                                sqliteTable.getAccept_request(),
                                                sqliteTable.getGender(),
                                                sqliteTable.getUser_id(),
                                                sqliteTable.getAccept_id(),
                                                sqliteTable.getSend_id())+ " ("+sqliteTable.getAccepting()+")";
                                    }
                                    friend_notice.setText(friend_request);
                                }else{
                                    friend_notice.setVisibility(View.GONE);
                                }

                                BottomNavigationItemView bottomSaved = bottomNavigationView.getBottomNavigationItemView(2);
                                // As with the connection row, only the value "hide" keeps the
                                // saved tab from responding to taps.
                                if(sqliteTable.getSave()!= null && sqliteTable.getSave().equalsIgnoreCase("hide")){
                                    bottomSaved.setClickable(false);
                                }else{
                                    bottomSaved.setClickable(true);
                                }
                                BottomNavigationItemView bottomTags = bottomNavigationView.getBottomNavigationItemView(3);
                                if(sqliteTable.getTags()!= null && sqliteTable.getTags().equalsIgnoreCase("hide")){
                                    bottomTags.setClickable(false);
                                }else{
                                    bottomTags.setClickable(true);
                                }
                                // The bio text is set whether or not it is blank; the check below
                                // decides only whether it is visible.
                                statusOfProfile.setAutoLinkText(bio);
                                if(website!= null && !TextUtils.isEmpty(website.trim())){
                                    websiteLocation.setText(website);
                                    websiteLocation.setVisibility(View.VISIBLE);
                                }else{
                                    websiteLocation.setVisibility(View.GONE);
                                }
                                if(bio!= null && !TextUtils.isEmpty(bio.trim())){
                                    statusOfProfile.setAutoLinkText(bio);
                                    statusOfProfile.setVisibility(View.VISIBLE);
                                }else{
                                    statusOfProfile.setVisibility(View.GONE);
                                }
                                // The image URL is linkOfLocation() followed by
                                // "imageUploads/uploads/", the viewed id, "/profileOrCover/" and
                                // the file name; with search_id 42 and "a.jpg" the path ends in
                                // "uploads/42/profileOrCover/a.jpg". Both profile images are
                                // cropped to 150 by 150, use default_male as the placeholder and
                                // keep only the source data in the disk cache.
                                GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.linkOfLocation()+"imageUploads/uploads/"+search_id+"/profileOrCover/"+sqliteTable.getProfile_pic()).centerCrop().override(150,150).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.default_male).into(profile_2);
                                // The cover loads at full size with default_cover as its
                                // placeholder.
                                GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.linkOfLocation()+"imageUploads/uploads/"+search_id+"/profileOrCover/"+sqliteTable.getCover_pic()).centerCrop().placeholder(R.drawable.default_cover).diskCacheStrategy(DiskCacheStrategy.DATA).into(coverImage);
                                GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.linkOfLocation()+"imageUploads/uploads/"+search_id+"/profileOrCover/"+sqliteTable.getProfile_pic()).centerCrop().override(150,150).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.default_male).into(profile_image);

                            }

                        }else{
                            round_linear.setVisibility(View.GONE);
                            parent_of_profile.loadErrorFragment(username,true);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<List<loginSqliteTable>> call, @NonNull Throwable t) {
                        // A network failure stops the refresh animation but leaves refresh set, so
                        // the next reply clears it.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }

        ).start();
    }

    private void clickToOpenWebsite() {
        // The text shown in websiteLocation is turned into a full URL by setWebsites and opened in
        // webviewActivity.
        websiteLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragmentActivity,webviewActivity.class);
                intent.putExtra("websites",setWebsites(websiteLocation.getText().toString()));
                startActivity(intent);
            }
        });
    }

    // Turns a bare domain into a full http URL for the web view.
    private String setWebsites(String website) {
        if(website!= null && !website.isEmpty()) {
            if (!website.startsWith("www.") && !website.startsWith("http://") && !website.startsWith("https://")) {
                website = "www." + website;
            }
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                website = "http://" + website;
            }
        }else{
            Toast.makeText(fragmentActivity,"find an empty url",Toast.LENGTH_SHORT).show();
        }
        return website;
    }


    /**
     * Asks for the relation between the signed-in user and the viewed user. Replies whose
     * connection and follow values are both empty are only logged. Otherwise the follow button is
     * reset to unchecked and the connection and follow parts are applied in turn.
     */
    private void fetch_connection_and_follow_request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<String, String>();
                map.put("check_connections_and_follow_by_user_id",String.valueOf(user_id));
                map.put("check_connections_and_follow_by_accept_id",String.valueOf(search_id));
                retrofitOfCache.getRetrofit().create(serviceApi.class).fetch_connection_and_follow_request(map).enqueue(new Callback<connectionOrFollow>() {
                    @Override
                    public void onResponse(@NonNull Call<connectionOrFollow> call, @NonNull Response<connectionOrFollow> response) {
                        connectionOrFollow connectionOrFollow = response.body();
                        if(response.isSuccessful() && response.body()!= null && (!TextUtils.isEmpty(connectionOrFollow.getConnection_request()) || !TextUtils.isEmpty(connectionOrFollow.getFollow_request()))){
                          send_follow_request.setChecked(false);
                            // "pending" sent by the other user means a request waits for this
                            // user, so the button is checked and str_request becomes "Respond".
                            if(connectionOrFollow.getConnection_request().equals("pending") && connectionOrFollow.getSend_by().equals("him")){
                                connectionDialogShow.setChecked(true);
                                str_request = "Respond";
                                connectionDialogShow.setText(str_request);
                            }else if(connectionOrFollow.getConnection_request().equals("accept")){
                                str_request = "Connect";
                                connectionDialogShow.setText(str_request);
                                connectionDialogShow.setChecked(true);
                                str_request = "Connect";
                                connectionDialogShow.setText(str_request);
                            }else if(connectionOrFollow.getConnection_request().equals("pending") && connectionOrFollow.getSend_by().equals("me")){
                                connectionDialogShow.setChecked(true);
                            }

                            // An incoming follow sets followMarker to the marker that send_follow_request's
                            // click handler checks for, and shows the follow_request icon.
                            if(connectionOrFollow.getSend_by_in_follow().equals("him")){
                                send_follow_request.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.follow_request,0,0);
                                followMarker = "follow_request_drawable_on";
                                send_follow_request.setTextOn("Follow");
                                send_follow_request.setChecked(true);
                            }else if(connectionOrFollow.getSend_by_in_follow().equals("me")){
                                send_follow_request.setChecked(true);
                            }

                        }else{
                            Log.i("server problem",""+response);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<connectionOrFollow> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the connection count of the viewed profile and shows it trimmed; empty or failed
     * replies are only logged, and network failures are ignored.
     */
    private void fetch_all_connections() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<String,String>();
                map.put("fetch_all_connections_count_in_number",String.valueOf(search_id));
                map.put("user_id",String.valueOf(user_id));
                retrofitOfCache.getRetrofit().create(serviceApi.class).fetch_all_connections_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if(response.isSuccessful() && response.body()!= null && (!TextUtils.isEmpty(success.getRename()))){
                           connections.setText(success.getRename().trim());

                        }else{
                            Log.i("server problem",""+response);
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
     * Sends only the viewed id, so the follower count does not depend on who is viewing.
     */
    private void fetch_all_follow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<String, String>();
                map.put("fetch_all_followers_count_in_number",String.valueOf(search_id));

                // totalFollowers keeps the trimmed text that send_follow_request later parses.
                retrofitOfCache.getRetrofit().create(serviceApi.class).fetch_all_followers_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if(response.isSuccessful() && response.body()!= null && (!TextUtils.isEmpty(success.getRename()))){
                            // Stored trimmed because the follow button later passes it to
                            // Integer.parseInt to add or subtract one.
                            totalFollowers = success.getRename().trim();
                            followers.setText(totalFollowers);
                        }else{
                            Log.i("problem creating", ""+response);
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
     * Like fetch_all_follow, this sends only the viewed id.
     */
    private void fetch_all_following() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<String, String>();
                map.put("fetch_all_following_count_in_number",String.valueOf(search_id));
                // totalFollowing keeps the trimmed text that send_follow_request later parses and
                // decrements.
                retrofitOfCache.getRetrofit().create(serviceApi.class).fetch_all_following_count(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success = response.body();
                        if(response.isSuccessful() && response.body()!= null && (!TextUtils.isEmpty(success.getRename()))){
                            totalFollowing = success.getRename().trim();
                            following.setText(totalFollowing);
                        }else{
                            // Any unsuccessful or empty reply shows a "No internet connection"
                            // toast, whatever its cause.
                            Toasty.info(fragmentActivity,"No internet connection",Toast.LENGTH_SHORT,true).show();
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
     * The tap has already flipped the toggle before this runs, so isChecked() is the new state.
     * When followMarker holds the incoming-follow marker set by fetch_connection_and_follow_request, this
     * block swaps the icon, lowers the shown following count by one (for example "10" becomes "9")
     * and unchecks the button. The code below then takes the unfollow branch.
     */
    private void send_follow_request() {
        send_follow_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(followMarker!= null && followMarker.equalsIgnoreCase("follow_request_drawable_on")){
                    send_follow_request.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.send_request,0,0);
                    // totalFollowing holds numeric text only once fetch_all_following has
                    // answered; until then (or after it failed) the shown count is left alone.
                    if(totalFollowing!= null){
                        totalFollowing = String.valueOf(Integer.parseInt(totalFollowing)-1);
                        following.setText(totalFollowing);
                    }
                    send_follow_request.setTextOn("Following");
                    send_follow_request.setChecked(false);
                }

                // The network is checked after the marker block, so the icon and following count
                // may already have changed when the offline branch runs.
                ConnectivityManager connectivityManager = (ConnectivityManager)fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo!= null && networkInfo.isConnected()) {
                    serviceApi followRequest = retrofitOfCache.getRetrofit().create(serviceApi.class);
                    // With no marker, checked after the tap means follow. The follower count goes
                    // up by one (for example "10" becomes "11") and the insert is sent from a
                    // worker thread.
                    if(send_follow_request.isChecked()){
                        send_follow_request.setChecked(true);
                        // totalFollowers holds numeric text only once fetch_all_follow has answered;
                        // until then (or after it failed) the shown count is left alone.
                        if(totalFollowers!= null){
                            totalFollowers = String.valueOf(Integer.parseInt(totalFollowers)+1);
                            followers.setText(totalFollowers);
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("sent_id",String.valueOf(user_id));
                                map.put("accept_id",String.valueOf(search_id));
                                // mktime is the current time in milliseconds since the epoch, as a
                                // decimal string.
                                map.put("mktime",String.valueOf(new Date().getTime()));
                                map.put("send_follow_request_into_two_people","send_request_what");
                                followRequest.insert_follow_data(map).enqueue(new Callback<success>() {
                                    @Override
                                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                        success success = response.body();
                                        if(response.isSuccessful() && response.body()!= null && (!TextUtils.isEmpty(success.getRename()))){
                                            Log.i("successfully follow",""+success.getRename());
                                        }else{
                                            Log.i("something wrong", ""+(success != null ? success.getRename() : null));
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                                    }
                                });
                            }
                        }).start();


                    }else{
                        // On unfollow, the follower count drops by one only when no marker was
                        // set and the count is known. A marker tap changes the following count
                        // instead, in the block above.
                        send_follow_request.setChecked(false);
                        if(followMarker!= null && !followMarker.equalsIgnoreCase("follow_request_drawable_on") && totalFollowers!= null){
                            totalFollowers = String.valueOf(Integer.parseInt(totalFollowers)-1);
                            followers.setText(totalFollowers);
                        }
                        // Cleared on every unfollow, so the marker block only runs again after
                        // another fetch finds an incoming follow.
                        followMarker = "";
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("sent_id",String.valueOf(user_id));
                        map.put("accept_id",String.valueOf(search_id));
                        map.put("delete_follow_request_into_two_people","send_request_what");

                        // Enqueued straight from the click without an extra thread; enqueue itself
                        // runs the request off the main thread.
                        followRequest.delete_follow_data(map).enqueue(new Callback<success>() {
                            @Override
                            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                if(response.isSuccessful() && response.body()!= null && !TextUtils.isEmpty(response.body().getRename())){
                                    Log.i("delete request",""+response.body().getRename());
                                }else{
                                    Log.i("server side error","failed");
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                            }
                        });
                    }


                }else{
                    // Without a network the button is unchecked and nothing is sent; the follower
                    // count is left as it was.
                    Toast.makeText(fragmentActivity,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    send_follow_request.setChecked(false);
                }
            }
        });

    }

    /**
     * color is a color resource id. Both the text and every compound drawable take that color;
     * SRC_IN keeps each icon's shape and replaces its pixels with the color.
     */
    public void setConnectionDialogShow(int color,String stringVal) {
      connectionDialogShow.setTextColor(ContextCompat.getColor(fragmentActivity,color));
        connectionDialogShow.setText(stringVal.trim());
        for (Drawable drawable : connectionDialogShow.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(fragmentActivity,color), PorterDuff.Mode.SRC_IN));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public so other code can uncheck the star; the change still plays the bounce from
     * heartOnProfileOnChecked.
     */
    public void set_unchecked_star() {
        star.setChecked(false);
    }

    /**
     * tag "update" sends an insert with the feedback and stores it in sub_title for the next
     * Feedback dialog. tag "delete" sends a delete and unchecks the star. Any other tag, or null,
     * sends only the two ids with no starOnProfile key. With no network an error toast is shown
     * and nothing is sent, but the local changes above have already been made.
     */
    public void sendStarWithMap(String feedback,String tag){
        Map<String,String> map = new HashMap<>();
        map.put("user_id", String.valueOf(user_id));
        map.put("search_id",String.valueOf(search_id));
        if(tag!= null && tag.equalsIgnoreCase("update")){
            map.put("starOnProfile","insert");
            map.put("feedback",feedback);
            sub_title = feedback;
        }else if(tag!= null && tag.equalsIgnoreCase("delete")){
            map.put("starOnProfile","delete");
            star.setChecked(false);
        }
        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
        if(networkInfo!= null && networkInfo.isConnected()){
            sendStarOnServer(map);
        }else{
            Toasty.error(fragmentActivity,"hello Mrs server check internet connection",Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Public counterpart of set_unchecked_star; the change plays the same bounce.
     */
    public void set_checked_star(){
        star.setChecked(true);
    }

    /**
     * Sends the report text through the insert_follow_data endpoint, using the
     * "report_user_profile" key together with both ids, and shows the server's reply text;
     * failures are ignored.
     */
    public void sendReportOnServer(String feedback_text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("report_user_profile",feedback_text);
                map.put("user_id",String.valueOf(user_id));
                map.put("search_id",String.valueOf(search_id));
                serviceApi.insert_follow_data(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                       if(response.isSuccessful() && response.body()!= null){
                           success success = response.body();
                           Toast.makeText(fragmentActivity,""+success.getRename(),Toast.LENGTH_SHORT).show();
                       }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }
}
