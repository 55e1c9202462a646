/*
 * Hosts a bottom-navigation shell that keeps one fragment per tag in address and switches tabs by
 * hiding and showing them rather than replacing them. usingInBack records the order in which tabs
 * were visited, and the back key walks back through that order. Broadcast receivers are registered
 * in onResume and unregistered in onPause. They bring in new notices, new requests, profile
 * changes and connectivity state. The notice and request receivers update a stored count and the
 * badge, then start Handler loops that keep offering the pending items to the notice tab until it
 * accepts them. A third loop retries pushing changed profile data into the visible profile screens
 * every three seconds, and the first connected broadcast triggers an app version check that can
 * show an update dialog.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import q.rorbin.badgeview.Badge;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing manage_Account.Listener lets change_password calls from that fragment arrive here,
 * where they are forwarded to the board tab.
 */
public class MainActivity extends AppCompatActivity implements manage_Account.Listener {

    CoordinatorLayout coordinatorLayout;
    /**
     * Tag of the tab selected most recently. Upload and profile clicks open their pages inside the
     * fragment with this tag, and the update loops act only when it equals "notice" or "board".
     */
    private String tags;
    private Dashbord dashbord;
    private BottomNavigationViewEx navigation;
    private Handler handler;
    /**
     * The five top-level tab tags. hideFragment hides every fragment carrying one of them, and
     * their order gives the navigation index that onKeyDown highlights after going back.
     */
    private String[] address = {
            "home", "trending", "notice", "search", "board"};
    private RippleView doubleRipple;
    private CircleImageView profile;
    private RippleView upload;
    /**
     * Copy of address, used only for indexOf lookups in onKeyDown, so index 0 is "home" and index
     * 4 is "board".
     */
    private ArrayList<String> arrayList;
    /*creating boolean*/
    private boolean notice_handler_stop;
    private boolean connection;
    private String profile_string_url;
    /**
     * Visited tab tags with the most recent last and no duplicates, because reselecting a tag
     * moves it to the end. It starts as ["home"] to match the fragment added in onCreate.
     */
    private ArrayList<String> usingInBack;
    /**
     * Badge on navigation item 2. Each receiver hides the old one and replaces this reference with
     * a newly built badge.
     */
    private Badge badge;
    private linksAddress linksAddressHelper;
    private HashMap<String, String> sendStringMap;
    private Intent count_notice;
    private BroadcastReceiver noticeReceiver;
    private BroadcastReceiver receiver;
    private BroadcastReceiver requestBroadCast;
    /**
     * Items from the latest request broadcast waiting to be attached to the notice tab. Each
     * broadcast replaces the list instead of appending to it.
     */
    private ArrayList<noticeBeanClass> newRequest_add;
    private ArrayList<noticeBeanClass> newNotice_add;
    private Intent internetIntent;
    /**
     * True between startRepeatingTask and stopRepeatingTask. The first opening of the notice tab
     * stops the notice loop only when this is set.
     */
    private boolean isStart;
    private BroadcastReceiver update_sqLite;
    private String cover_string_url;
    private ImageView upload_icon;
    /**
     * Becomes true once the manage account screen reports that it shows the new data. Together
     * with isProfilePerfect it decides when mUpdateProfileScreens stops.
     */
    private boolean is_manage_account = true;
    /**
     * Read once in onCreate. Only insert_new_value_onSqlite uses this field; the other methods
     * read the id from linksAddress again.
     */
    private int user_id = 0;
    private boolean isProfilePerfect = true;
    /**
     * While false, mUpdateProfileScreens reposts itself every 3000 ms. It is set true only when
     * both isProfilePerfect and is_manage_account are true, or in onDestroy.
     */
    private boolean isBlockHandlerOfUpdate = true;
    private String name;
    private String username;
    private boolean request_handler_stop = true;
    /**
     * Makes the version check and the avatar reload happen only on the first connected broadcast
     * this activity instance receives.
     */
    private boolean isFirstTimeVersionChecker = true;

    /*function of handler*/
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // The finally block reposts even if notificationUpdate throws, so the loop keeps
                // going for as long as notice_handler_stop stays false.
                notificationUpdate();
            } finally {
                /*check that not stop handler*/
                if (!notice_handler_stop)
                    // repeat every 1200 milliseconds
                    handler.postDelayed(mStatusChecker, 1200);
            }
        }
    };

    // function of handler
    Runnable mStatusCheckerRequest = new Runnable() {
        @Override
        public void run() {
            try {
                // RequestUpdate sets request_handler_stop to true once the notice tab takes the
                // requests or no notice tab exists, which ends this loop.
                RequestUpdate();
            } finally {
                /*check that not stop handler*/
                if (!request_handler_stop)
                    // repeat every 1200 milliseconds
                    handler.postDelayed(mStatusCheckerRequest, 1200);
            }
        }
    };

    /*refreshes profile screens every 3 seconds until they show the updated data*/
    Runnable mUpdateProfileScreens = new Runnable() {
        @Override
        public void run() {
            try {
                // Both screens are tried on every pass. For example, if the profile page accepts
                // the data but the manage account page is not visible, is_manage_account stays
                // false and the pass repeats 3000 ms later.
                update_profile_ui();
                updating_manage_account_start();
            } finally {
                if (!isBlockHandlerOfUpdate) {
                    handler.postDelayed(mUpdateProfileScreens, 3000);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        coordinatorLayout = findViewById(R.id.container);
        doubleRipple = findViewById(R.id.doubleRipple);
        profile = findViewById(R.id.profile_pic);
        upload = findViewById(R.id.upload);
        upload_icon = findViewById(R.id.upload_icon);
        usingInBack = new ArrayList<>();

        navigation = findViewById(R.id.navigation);
        // Labels are hidden through text size 0 and setTextVisibility(false), so the bar shows
        // only the 26-unit icons.
        navigation.enableAnimation(false);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navigation.setItemHorizontalTranslationEnabled(false);
        navigation.setTextSize(0);
        navigation.setPadding(0, 0, 0, 1);
        navigation.setIconSize(26f, 26f);
        navigation.setTextVisibility(false);
        /*instantiating linksAddress object*/
        linksAddressHelper = new linksAddress();
        /*arrayList to store collection of string address*/
        arrayList = new ArrayList<>();
        /*settings user_id*/
        user_id = linksAddress.getUser_id(getApplicationContext());
        /*setting handler*/
        handler = new Handler(getMainLooper());
        /*another array list to convert above array to list*/
        List<String> list = Arrays.asList(address);
        /*adding strings in areListString*/
        arrayList.addAll(list);
        // This listener handles a tap on a different tab. A tap on the tab that is already
        // selected goes to the reselected listener set below instead.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        /*beginning a transaction to load Home fragment*/
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Home is added under the tag "home" so that tags and usingInBack, set just after, refer
        // to a fragment that exists.
        transaction.add(R.id.frame, new Home(), "home");
        transaction.addToBackStack(null);
        transaction.commit();
        tags = "home";
        usingInBack.add("home");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // When the current tab is tapped again, the first visible tab found is asked to
        // reselectOption. The checks run in the order trending, board, search, home, notice. The
        // board branch also stores the fragment in the dashbord field.
        navigation.setOnNavigationItemReselectedListener(item -> {
            if (getSupportFragmentManager().findFragmentByTag("trending") != null && Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("trending")).isVisible()) {
                trending trending = (trending) getSupportFragmentManager().findFragmentByTag("trending");
                if (trending != null) trending.reselectOption();

            } else if (getSupportFragmentManager().findFragmentByTag("board") != null && Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("board")).isVisible()) {
                dashbord = (Dashbord) getSupportFragmentManager().findFragmentByTag("board");
                if (dashbord != null) dashbord.reselectOption();

            } else if (getSupportFragmentManager().findFragmentByTag("search") != null && Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("search")).isVisible()) {
                search search = (search) getSupportFragmentManager().findFragmentByTag("search");

                if (search != null) search.reselectOption();

            } else if (getSupportFragmentManager().findFragmentByTag("home") != null && Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("home")).isVisible()) {
                Home home = (Home) getSupportFragmentManager().findFragmentByTag("home");

                if (home != null) home.reselectOption();

            } else if (getSupportFragmentManager().findFragmentByTag("notice") != null && Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("notice")).isVisible()) {
                Notification notification = (Notification) getSupportFragmentManager().findFragmentByTag("notice");

                if (notification != null) notification.reselectOption();

            }
        });
        // The badge is created here, before onResume registers the receivers that replace it, so
        // those receivers normally find it non-null.
        startCountingService();
        setSqliteData();
        setImageCallListener();
        upload_listener();
        ListenerOnSpotLight();
    }

    /**
     * A background thread waits five seconds and then enqueues a Retrofit request whose map
     * carries the user id under the given key. Every returned entry whose app_num differs from the
     * app_version string resource, ignoring case, opens an update dialog. If the list holds two
     * differing entries, two dialogs appear.
     */
    private void getAppVersion() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the wait is interrupted, the stack trace is printed and the request is
                    // still sent.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Map<String, String> map = new HashMap<>();
                map.put("get_latest_verion_of_optieagle", String.valueOf(linksAddress.getUser_id(getApplicationContext())));

                serviceApi serviceApi = serviceGenerator.getRetrofit().create(com.velrador.welcome.myapplication.serviceApi.class);
                retrofit2.Call<List<app_version>> call = serviceApi.fetch_app_version_data(map);
                call.enqueue(new Callback<List<app_version>>() {
                    @Override
                    public void onResponse(@NonNull retrofit2.Call<List<app_version>> call, @NonNull Response<List<app_version>> response) {
                        if (response.isSuccessful()) {
                            // A successful response with an empty body ends here, and no dialog is
                            // shown.
                            if (response.body() == null) return;
                            List<app_version> list_app_data = response.body();
                            String app_num = getString(R.string.app_version);
                            for (app_version app_data : list_app_data) {
                                if (!app_num.equalsIgnoreCase(app_data.getApp_num())) {
                                    show_alert_and_show_sqlite(app_data);
                                }
                            }
                        }
                    }

                    // A failed call leaves no trace and no dialog, and the check does not repeat,
                    // because isFirstTimeVersionChecker is already false.
                    @Override
                    public void onFailure(@NonNull retrofit2.Call<List<app_version>> call, @NonNull Throwable t) {


                    }
                });
            }
        });
        thread.start();
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it. A cancel button is added
     * only when getForce_app equals "no", ignoring case; otherwise the update button is the only
     * way to interact with it.
     */
    private void show_alert_and_show_sqlite(app_version app_data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("New update Available");
        alert.setMessage(app_data.getDetails());
        alert.setPositiveButton("update", null);
        if (app_data.getForce_app().equalsIgnoreCase("no")) {
            alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        alert.setCancelable(false);
        // getButton returns the button only after show(). That is why the positive listener is
        // attached here and not through setPositiveButton.
        final AlertDialog dialog1 = alert.show();

        // Replacing the button's own click listener stops the dialog from closing automatically. A
        // tap checks connectivity and shows an error toast when offline, and the dialog stays
        // open.
        dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo info = linksAddress.networkInfo(getApplicationContext());
                if (info == null || !info.isConnected()) {
                    Toasty.error(getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * The badge starts from the count kept in shared preferences. countService is started with a
     * "notice" extra and the user id, and the same count_notice intent stops it in onDestroy.
     */
    private void startCountingService() {
        int countingOnShared = linksAddress.getCountingOnShared(getApplicationContext());
        badge = linksAddressHelper.addBadgeAt(2, countingOnShared, navigation, getApplicationContext());
        count_notice = new Intent(getApplicationContext(), countService.class);
        count_notice.putExtra("notice", "notice");
        count_notice.putExtra("user_id", linksAddress.getUser_id(getApplicationContext()));
        startService(count_notice);
    }

    /**
     * Spotlight hints run as a chain: clicking hint "555" on the profile picture shows "666" on
     * the upload icon, which leads to "777" on navigation icon 0 and then "888" on icon 3. "888"
     * has no branch, so the chain ends there.
     */
    private void ListenerOnSpotLight() {
        linksAddressHelper.spotLightOnProfile(profile, "555", MainActivity.this, "click to open profile", "Profile");
        linksAddressHelper.setListener(new linksAddress.listener() {
            @Override
            public void clickedSpotlight(String id) {
                if (id != null && id.equalsIgnoreCase("555")) {
                    linksAddressHelper.spotLightOnProfile(upload_icon, "666", MainActivity.this, "click to attach filter and upload photo", "upload photo");

                } else if (id != null && id.equalsIgnoreCase("666")) {
                    linksAddressHelper.spotLightOnProfile(navigation.getIconAt(0), "777", MainActivity.this, "if you follow a person then show his post here", "Home");

                } else if (id != null && id.equalsIgnoreCase("777")) {
                    linksAddressHelper.spotLightOnProfile(navigation.getIconAt(3), "888", MainActivity.this, "search a person by his name or his username", "search");
                }
            }
        });
    }

    private void upload_listener() {
        // Opens uploadFragmentPage inside the current tab's own child fragment manager, so the tab
        // keeps its state and the page is added to that tab's child back stack.
        upload.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Fragment current_fragment = getSupportFragmentManager().findFragmentByTag(tags);
                // The container id is taken from the tab's root view, so nothing happens before
                // that view exists.
                if (current_fragment != null && current_fragment.getView() == null) {
                    return;
                }
                if (current_fragment != null) {
                    uploadFragmentPage uploadFragmentPage = new uploadFragmentPage();
                    // The child currently in the tab's root container is hidden rather than
                    // removed. requireNonNull throws if the tab has no child fragment in that
                    // container.
                    current_fragment.getChildFragmentManager()
                            .beginTransaction()
                            .hide(Objects.requireNonNull(current_fragment.getChildFragmentManager().findFragmentById(current_fragment.getView().getId())))
                            .add(current_fragment.getView().getId(), uploadFragmentPage, "upload")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

    }

    // opens the own profile page inside the current tab
    private void setImageCallListener() {
        // Same flow as upload_listener, but it adds a parent_of_profile page tagged
        // "parent_of_profile". update_profile_ui later looks for that tag.
        doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Fragment current_fragment = getSupportFragmentManager().findFragmentByTag(tags);
                if (current_fragment != null && current_fragment.getView() == null) {
                    return;
                }
                parent_of_profile fragment1 = new parent_of_profile();
                if (current_fragment != null) {
                    current_fragment.getChildFragmentManager()
                            .beginTransaction()
                            .hide(Objects.requireNonNull(current_fragment.getChildFragmentManager().findFragmentById(current_fragment.getView().getId())))
                            .add(current_fragment.getView().getId(), fragment1, "parent_of_profile")
                            .addToBackStack(null)
                            .commit();
                }
                // commit() only schedules the transaction, so arguments set in the same
                // main-thread pass are in place before the fragment is created. They carry the
                // user's own id as "search_id".
                Bundle b = new Bundle();
                b.putInt("search_id", linksAddress.getUser_id(getApplicationContext()));
                fragment1.setArguments(b);
            }
        });
    }

    /**
     * Always consumes the back key, so super is never called for it. Each tab first handles back
     * inside its own nested pages through nestedFragmentPressedBack, and a result of 1 means the
     * tab has nothing left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            // With only one visited tab, a result of 1 from that tab closes the activity.
            if (usingInBack.size() == 1) {
                int i = nestedFragmentPressedBack(Objects.requireNonNull(manager.findFragmentByTag(usingInBack.get(0))));
                if (i == 1) {
                    finish();
                }
            } else {
                // Scans from the newest visited tab down to index 1 for the visible one. Index 0
                // is never popped, because there is no earlier tab to show.
                for (int i = usingInBack.size() - 1; i > 0; i--) {
                    String tag = usingInBack.get(i);
                    if (manager.findFragmentByTag(tag) != null && Objects.requireNonNull(manager.findFragmentByTag(tag)).isVisible()) {
                        int val = nestedFragmentPressedBack(Objects.requireNonNull(manager.findFragmentByTag(tag)));
                        if (val == 1) {
                            String another_tag = usingInBack.get(i - 1);
                            // For example, with usingInBack = [home, search, notice] and notice
                            // reporting 1, notice is hidden and search is shown. The list becomes
                            // [home, search], and navigation item 3 (the index of "search") is
                            // highlighted.
                            getSupportFragmentManager().beginTransaction()
                                    .hide(Objects.requireNonNull(manager.findFragmentByTag(tag)))
                                    .show(Objects.requireNonNull(manager.findFragmentByTag(another_tag)))
                                    .commit();
                            usingInBack.remove(i);
                            int index = arrayList.indexOf(another_tag);
                            // Tags in usingInBack come from address, so index is always 0 to 4
                            // here.
                            if (index <= 5) {
                                navigation.setCurrentItem(index);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /* passes the back press to the tab fragment; returns 1 when it has nothing left to go back to */
    private int nestedFragmentPressedBack(Fragment tag_fragment) {
        //dispatch by the tag of the fragment
        if ((tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("board"))) {
            // Dispatch is by tag, so a fragment registered under one of these tags must be of the
            // matching class, or the cast throws.
            return ((Dashbord) tag_fragment).pressedBack();//nested fragment pressed back function
        } else if (tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("home")) {
            return ((Home) tag_fragment).pressedBack();//nested fragment pressed back function
        } else if (tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("trending")) {
            return ((trending) tag_fragment).pressedBack();//nested fragment pressed back function
        } else if (tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("search")) {
            return ((search) tag_fragment).pressedBack();//nested fragment pressed back function
        } else if (tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("notice")) {
            return ((Notification) tag_fragment).pressedBack();//nested fragment pressed back function
        } else if (tag_fragment.getTag() != null && tag_fragment.getTag().equalsIgnoreCase("person")) {
            return ((person) tag_fragment).pressedBack();//nested fragment pressed back function
        }
        // A null or unmatched tag returns 0, which callers treat as "handled", so nothing is
        // popped and the activity stays open.
        return 0;
    }

    /**
     * Reads the login row on a worker thread, then loads the avatar on the UI thread through
     * Glide. The image is cropped to 150 by 150 with a default placeholder, and
     * DiskCacheStrategy.DATA caches the source data.
     */
    private void setSqliteData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int user_id = linksAddress.getUser_id(getApplicationContext());
                sqliteManager manager = new sqliteManager(getApplicationContext());
                final loginSqliteTable login_table = manager.getSpecialId(String.valueOf(user_id));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlideApp.with(getApplicationContext())
                                .load(linksAddress.getAddressLinks(user_id, login_table.getProfile_pic()))
                                .centerCrop()
                                .override(150, 150)
                                .placeholder(R.drawable.default_male)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(profile);
                    }
                });
                // The manager can be closed here while the UI runnable is still pending, because
                // login_table was already read out before it was posted.
                manager.close();
            }
        });
        thread.start();
    }

    //bottom Navigation view
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Selecting a tab sets tags. If no fragment has that tag yet, one is created and added
        // further down. Otherwise all tabs are hidden and the existing one is shown, using this
        // transaction.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment current_fragment;
            switch (menuItem.getItemId()) {
                case R.id.navigation_home:
                    tags = "home";
                    if (manager.findFragmentByTag(tags) == null) {
                        current_fragment = new Home();
                    } else {
                        // hideFragment commits its own transactions before this show is committed.
                        // Commits run in order, so the selected tab ends up visible.
                        hideFragment();
                        transaction.show(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tags)))
                                .commit();
                        current_fragment = null;
                    }
                    break;
                case R.id.person:
                    tags = "trending";
                    if (manager.findFragmentByTag(tags) == null) {
                        current_fragment = new trending();
                    } else {
                        hideFragment();
                        transaction.show(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tags)))
                                .commit();
                        current_fragment = null;
                    }
                    break;
                case R.id.search_button:
                    tags = "search";
                    if (manager.findFragmentByTag(tags) == null) {
                        current_fragment = new search();
                    } else {
                        hideFragment();
                        transaction.show(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tags)))
                                .commit();
                        current_fragment = null;
                    }
                    break;
                case R.id.navigation_notifications:
                    tags = "notice";
                    if (manager.findFragmentByTag(tags) == null) {
                        // The first opening of the notice tab stops the notice loop, hides the
                        // badge with animation and clears the stored count, so the new tab starts
                        // with no pending state.
                        if (isStart) {
                            stopRepeatingTask();
                        }
                        badge.hide(true);
                        linksAddress.removeNoticeShared(getApplicationContext());
                        current_fragment = new Notification();
                    } else {
                        hideFragment();
                        transaction.show(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tags)))
                                .commit();
                        current_fragment = null;
                    }
                    break;
                case R.id.navigation_dashboard:
                    tags = "board";
                    if (manager.findFragmentByTag(tags) == null) {
                        current_fragment = new Dashbord();

                    } else {
                        hideFragment();
                        transaction.show(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(tags)))
                                .commit();
                        current_fragment = null;
                    }

                    break;
                default:
                    // An unknown item leaves tags unchanged, so the previous tab's tag is just
                    // moved to the end of usingInBack.
                    current_fragment = null;
                    break;

            }
            // Moving the tag to the end keeps the list ordered by most recent visit. For example,
            // [home, search] becomes [search, home] when home is chosen again.
            if (usingInBack.contains(tags)) {
                usingInBack.remove(tags);
                usingInBack.add(tags);
            } else {
                usingInBack.add(tags);
            }
            // Only a newly created tab reaches this point. For an existing tab, current_fragment
            // was set to null and its show was already committed.
            if (current_fragment != null && getSupportFragmentManager().findFragmentByTag(tags) == null) {
                hideFragment();
                transaction.add(R.id.frame, current_fragment, tags)
                        .addToBackStack(null)
                        .commit();
            }
            // Returning true marks the tapped item as selected in the bar.
            return true;
        }
    };

    @Override
    protected void onPause() {
        // These four receivers are created and registered again on every onResume, so each resume
        // and pause pair uses new instances. Broadcasts sent while paused are not received.
        unregisterReceiver(receiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(requestBroadCast);
        unregisterReceiver(update_sqLite);
        stopService(internetIntent);
        Log.i("checkNetwork123", "onPause");
        super.onPause();
    }

    /**
     * Registers the notice, request, profile-update and connectivity receivers, then starts
     * internetCheckerService. onPause undoes each of these.
     */
    @Override
    protected void onResume() {
        /*broadcast reciever for notice*/
        count_notice_receiver();
        count_request_receiver();
        update_sqlite_data_urgent();
        /*
         * Broadcast reciever for connected network
         * */
        IntentFilter filter = new IntentFilter("connectedNetwork");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "connection" extra defaults to false, so a broadcast without it is treated
                // as offline.
                connection = intent.getBooleanExtra("connection", false);
                if (connection && isFirstTimeVersionChecker) {
                    isFirstTimeVersionChecker = false;
                    getAppVersion();
                    setSqliteData();
                }
                // On every connected broadcast, if the local database still has likes saved while
                // offline (count above 0), countService is started with a flag extra and the user
                // id.
                if (connection) {
                    sqliteManager manager = new sqliteManager(MainActivity.this);
                    long count = manager.getSavedLikesCount();
                    manager.close();
                    if (count > 0) {
                        Intent intent1 = new Intent(MainActivity.this, countService.class);
                        intent1.putExtra("liked_on_server_when_offline", "liked_on_server_when_offline");
                        intent1.putExtra("user_id", linksAddress.getUser_id(MainActivity.this));
                        startService(intent1);
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
        // internetIntent is created here and stopped in onPause, which always follows this
        // onResume.
        internetIntent = new Intent(getApplicationContext(), internetCheckerService.class);
        startService(internetIntent);
        super.onResume();
    }

    /**
     * Handles "update_data_urgent". It reads name and username from the serializable map, and
     * update_profile_ui later reads bio, website and gender from the same map. It also takes the
     * profile and cover image strings, then saves the data and refreshes the avatar.
     */
    private void update_sqlite_data_urgent() {
        IntentFilter filter = new IntentFilter("update_data_urgent");
        update_sqLite = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendStringMap = (HashMap) intent.getSerializableExtra("sendStringMap");
                name = sendStringMap.get("name");
                username = sendStringMap.get("username");
                profile_string_url = intent.getStringExtra("profile_pic");
                cover_string_url = intent.getStringExtra("cover_pic");
                insert_new_value_onSqlite();
                // "noProfileImage" and null both mean there is no new picture, so the current
                // avatar is kept.
                if (profile_string_url != null && !profile_string_url.equalsIgnoreCase("noProfileImage")) {
                    set_profile_pic_images(profile_string_url);
                }
                // Resetting all three flags makes mUpdateProfileScreens run immediately and then
                // every 3000 ms until both screens confirm the new data.
                isBlockHandlerOfUpdate = false;
                isProfilePerfect = false;
                is_manage_account = false;
                startUpdatingTask();
            }
        };
        registerReceiver(update_sqLite, filter);
    }

    /**
     * Runs on a worker thread and reads the name, username and picture fields when it runs, not
     * when it was scheduled. isImageExist is false for a null or "noProfileImage" picture and is
     * passed to updateLoginDataOnAndroid.
     */
    private void insert_new_value_onSqlite() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager manager = new sqliteManager(getApplicationContext());
                loginSqliteTable table = new loginSqliteTable();
                table.setUser_id(user_id);
                table.setProfile_pic(profile_string_url);
                table.setName(name);
                table.setUsername(username);
                boolean isImageExist = profile_string_url != null &&
                        !profile_string_url.equalsIgnoreCase("noProfileImage");
                try {
                    // Any of the listed exceptions is only printed. The manager is still closed
                    // and the name is still written to preferences afterwards.
                    manager.updateLoginDataOnAndroid(table, isImageExist);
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
                manager.close();
                // The new name is also stored as "myName" in the "optieagle" preferences, and
                // apply() writes it asynchronously.
                SharedPreferences sharedPreferences = getSharedPreferences("optieagle", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("myName", table.getName());
                editor.apply();
            }
        });
        thread.start();
    }

    private void updating_manage_account_start() {
        // Acts only while the board tab is selected and the manage account screen has not yet
        // confirmed the update.
        if (tags != null && tags.equalsIgnoreCase("board") && !is_manage_account) {
            Dashbord dashbord = (Dashbord) getSupportFragmentManager().findFragmentByTag(tags);
            if (dashbord != null && dashbord.isVisible()) {
                manage_Account manage_account = (manage_Account) dashbord.getChildFragmentManager().findFragmentByTag("manage_account");
                if (manage_account != null && manage_account.isVisible()) {
                    // The screen's return value decides the flag, so false keeps the loop
                    // retrying. When both screens report true, isBlockHandlerOfUpdate stops the
                    // loop.
                    is_manage_account = manage_account.update_UI(name, username, profile_string_url);
                    if (isProfilePerfect && is_manage_account) {
                        isBlockHandlerOfUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * Uses the same Glide settings as setSqliteData so the avatar keeps one size and placeholder.
     * The image address is built from the user id and url.
     */
    private void set_profile_pic_images(String url) {
        GlideApp.with(getApplicationContext())
                .load(linksAddress.getAddressLinks(linksAddress.getUser_id(getApplicationContext()), url))
                .centerCrop()
                .override(150, 150)
                .placeholder(R.drawable.default_male)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(profile);
    }

    /**
     * Handles "count_request". The old badge is hidden without animation. The new items become the
     * pending list, and their number is added to the stored count. The request loop then starts.
     */
    private void count_request_receiver() {
        IntentFilter filter = new IntentFilter("count_request");
        requestBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newRequest_add = new ArrayList<>();
                // The count is read before this broadcast's items are added, and the new badge is
                // built from that value. For example, a stored 3 with 2 new items passes 2 to
                // add_counting_on_shared_request and builds the badge with 3.
                int previousSize = linksAddress.getCountingOnShared(getApplicationContext());
                ArrayList<noticeBeanClass> newRequest = intent.getParcelableArrayListExtra("newRequest");
                if (badge != null) {
                    badge.hide(false);
                }
                newRequest_add.addAll(newRequest);
                linksAddress.add_counting_on_shared_request(newRequest_add.size(), getApplicationContext());
                // The flag must be cleared before startRequestTask, or the first pass would not
                // repost itself.
                request_handler_stop = false;
                startRequestTask();
                badge = linksAddressHelper.addBadgeAt(2, previousSize, navigation, getApplicationContext());
            }
        };
        registerReceiver(requestBroadCast, filter);
    }

    /**
     * Same flow as count_request_receiver, for "count_notice" broadcasts. It uses the notice list,
     * the notice count and the notice loop.
     */
    private void count_notice_receiver() {
        IntentFilter filter = new IntentFilter("count_notice");
        noticeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newNotice_add = new ArrayList<>();
                int previousSize = linksAddress.getCountingOnShared(getApplicationContext());
                ArrayList<noticeBeanClass> newNotice = intent.getParcelableArrayListExtra("newNotice");
                if (badge != null) {
                    badge.hide(false);
                }
                newNotice_add.addAll(newNotice);
                linksAddress.add_counting_on_shared_notice(newNotice_add.size(), getApplicationContext());
                // Cleared before startRepeatingTask so that the loop reposts.
                notice_handler_stop = false;
                startRepeatingTask();
                badge = linksAddressHelper.addBadgeAt(2, previousSize, navigation, getApplicationContext());

            }
        };
        registerReceiver(noticeReceiver, filter);
    }

    /* function for updating ui profile page whenever user change anything in personal information*/
    private void update_profile_ui() {
        // Runs only while the profile page has not confirmed the update. It walks from the current
        // tab to its visible "parent_of_profile" child, then to that child's visible "myProfile"
        // child.
        if (tags != null && !isProfilePerfect) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);
            if (fragment != null && fragment.isVisible()) {
                parent_of_profile parent_of_profile = (parent_of_profile) fragment.getChildFragmentManager().findFragmentByTag("parent_of_profile");
                if (parent_of_profile != null && parent_of_profile.isVisible()) {
                    myProfile myProfile = (myProfile) parent_of_profile.getChildFragmentManager().findFragmentByTag("myProfile");
                    if (myProfile != null && myProfile.isVisible()) {
                        String bio = sendStringMap.get("bio");
                        String website = sendStringMap.get("website");
                        String gender = sendStringMap.get("gender");
                        // The page's return value decides whether this is retried on the next
                        // pass. sendStringMap is non-null here, because isProfilePerfect becomes
                        // false only in the receiver that sets it.
                        isProfilePerfect = myProfile.setAllUpdateInformationData(name, username, bio, website, profile_string_url, cover_string_url, gender);
                        if (isProfilePerfect && is_manage_account) {
                            isBlockHandlerOfUpdate = true;
                        }
                    }
                }
            }
        }
    }

    /*when called then start handler*/
    void startUpdatingTask() {
        // run() makes the first pass at once on the calling thread. Later passes are posted by the
        // runnable itself.
        mUpdateProfileScreens.run();
    }

    /*when called then start handler*/
    void startRequestTask() {
        // Executes one pass immediately. That pass reposts only while request_handler_stop is
        // false.
        mStatusCheckerRequest.run();
    }

    /*when called then stop handler*/
    void stopRequestTask() {
        // Removes a pending repost from the handler queue.
        handler.removeCallbacks(mStatusCheckerRequest);
    }

    /*when called then start handler*/
    void startRepeatingTask() {
        // Marks the loop as running so the first opening of the notice tab knows to stop it.
        isStart = true;
        mStatusChecker.run();
    }

    /*when called then stop handler*/
    void stopRepeatingTask() {
        isStart = false;
        handler.removeCallbacks(mStatusChecker);
    }

    /*called repeatedly by the handler after new notices arrive through the broadcast reciever*/
    public void notificationUpdate() {
        Fragment current_notice_fragment = getSupportFragmentManager().findFragmentByTag("notice");
        // With no notice tab, pending notices are dropped and the loop stops after this pass.
        if (current_notice_fragment == null) {
            /*initializing new notice array list*/
            newNotice_add = new ArrayList<>();
            notice_handler_stop = true;
            newNotice_add.clear();
        }
        // Acts only while the notice tab is selected and its view exists. The local tags declared
        // below is the tag of the child in the tab's root container, and it hides the field of the
        // same name.
        if (tags != null && tags.equalsIgnoreCase("notice") && current_notice_fragment != null) {
            if (current_notice_fragment.getView() == null) {
                return;
            }
            //finding LoadNotificationData class to get running
            String tags = Objects.requireNonNull(current_notice_fragment.getChildFragmentManager()
                    .findFragmentById(current_notice_fragment.getView().getId())).getTag();
            // checking the presence of LoadNotificationData class
            if (tags != null && tags.equalsIgnoreCase("loadNotificationData")) {
                //setting new notice of LoadNotificationData class
                LoadNotificationData loadNotificationData = (LoadNotificationData) current_notice_fragment.
                        getChildFragmentManager().findFragmentByTag(tags);
                if (loadNotificationData != null) {
                    notice_handler_stop = loadNotificationData.attachNewNotices(newNotice_add); //if return true then stopping handler
                }
                // removing Badge
                if (badge != null) {
                    // Once the loading child is present, the badge and stored count are cleared
                    // even if attachNewNotices returned false and the loop goes on.
                    badge.hide(false);
                }
                /*remove notice count*/
                linksAddress.removeNoticeShared(getApplicationContext());
                if (notice_handler_stop) {
                    newNotice_add.clear();/*removing older notice*/
                }
            }
        }
    }


    /*called repeatedly by the handler after new requests arrive through the broadcast reciever*/
    private void RequestUpdate() {
        // Mirrors notificationUpdate for requests. The differences are that the loading child must
        // also be added, and the badge and count are cleared only when the requests are actually
        // offered.
        Fragment current_notice_fragment = getSupportFragmentManager().findFragmentByTag("notice");
        if (current_notice_fragment == null) {
            /*initializing new request array list*/
            newRequest_add = new ArrayList<>();
            // With no notice tab, pending requests are dropped and the loop stops after this pass.
            request_handler_stop = true;
            newRequest_add.clear();
        }
        if (tags != null && tags.equalsIgnoreCase("notice") && current_notice_fragment != null) {
            View view = current_notice_fragment.getView();
            if (view == null) {
                return;
            }
            //finding LoadNotificationData class to get running
            String tags = Objects.requireNonNull(current_notice_fragment.getChildFragmentManager()
                    .findFragmentById(view.getId())).getTag();
            // checking the presence of LoadNotificationData class
            if (tags != null && tags.equalsIgnoreCase("loadNotificationData")) {
                //setting new request of LoadNotificationData class
                LoadNotificationData loadNotificationData = (LoadNotificationData) current_notice_fragment.
                        getChildFragmentManager().findFragmentByTag(tags);
                if (loadNotificationData != null && loadNotificationData.isAdded()) {
                    // If this returns false, the loop keeps the same list and offers it again
                    // after 1200 ms.
                    request_handler_stop = loadNotificationData.attachNewRequests(newRequest_add); //if return true then stopping handler
                    // removing notice count and Badge
                    linksAddress.removeNoticeShared(getApplicationContext());
                    if (badge != null) {
                        badge.hide(false);
                    }
                    if (request_handler_stop) {
                        newRequest_add.clear();/*removing older request*/
                    }
                }
            }
        }
    }

    /* functions to hide fragment */
    private void hideFragment() {
        // Hides every top-level tab that exists, each in its own commit, including the tab that is
        // about to be shown. Callers commit their show or add afterwards, so that tab ends up
        // visible.
        for (String anAddress : address) {
            if (getSupportFragmentManager().findFragmentByTag(anAddress) != null) {
                getSupportFragmentManager().beginTransaction().hide(Objects.requireNonNull(
                        getSupportFragmentManager().findFragmentByTag(anAddress))).commit();
            }
        }
    }

    /*when change password is called then listener comes here*/
    @Override
    public void change_password(String save) {
        //passing it on to the dashboard fragment
        Dashbord dashbord = (Dashbord) getSupportFragmentManager().findFragmentByTag("board");
        // If the board tab was never opened, the value is dropped.
        if (dashbord != null) {
            dashbord.dashBoard(save);
        }
    }

    /**
     * GONE also frees the bar's space in the layout, while VISIBLE restores it.
     */
    public void setNavigationVisibility(boolean status) {
        if (!status) {
            navigation.setVisibility(View.GONE);
        } else {
            navigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the counting service and both notice loops and clears the CONNECTION table. The flags
     * are then set so that any runnable still queued does not post again.
     */
    @Override
    protected void onDestroy() {
        /*Stopping service*/
        stopService(count_notice);
        //stopping handler
        stopRepeatingTask();
        stopRequestTask();
        // deleting whole data of connections on
        // sqlite
        sqliteManager manager = new sqliteManager(this);
        manager.delete_all_query_CONNECTION();
        manager.close();
        /*setting boolean true*/
        isBlockHandlerOfUpdate = true;
        /*setting boolean true*/
        notice_handler_stop = true;
        request_handler_stop = true;
        super.onDestroy();
    }

    /**
     * requireNonNull throws if there is no support action bar. onCreate sets one from the toolbar,
     * so one exists after that.
     */
    public void setToolbarVisibility(boolean status) {
        if (!status) {
            Objects.requireNonNull(this.getSupportActionBar()).hide();
        } else {
            Objects.requireNonNull(getSupportActionBar()).show();
        }
    }

    /**
     * Restarts this activity with its own launch intent, as shown in recreateActivityCompat.
     */
    public void block_person_Activated() {
        recreateActivityCompat(this);
    }

    /**
     * Adds FLAG_ACTIVITY_NO_ANIMATION to the activity's own launch intent, finishes the activity
     * and starts that intent again. overridePendingTransition(0, 0) after both finish and
     * startActivity removes the exit and enter animations, so the restart looks like an in-place
     * refresh.
     */
    public static void recreateActivityCompat(final Activity a) {
        final Intent intent = a.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        a.finish();
        a.overridePendingTransition(0, 0);
        a.startActivity(intent);
        a.overridePendingTransition(0, 0);
    }

}
