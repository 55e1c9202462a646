/*
 * Shows a paged feed of posts in a RecyclerView inside a parent Home fragment, loading pages from
 * the server through loadData and passing taps and toggles on each post to Home or to background
 * server calls. The pager asks for the next page as the user nears the end of the list, while
 * pull-to-refresh and refreshRecycler restart at offset zero. All three go through loadData, whose
 * Retrofit callback fills arrayList and notifies the shared adapter. The fields count,
 * previousCount and refreshes and the flags refresh and isFirstAdded are shared by these paths;
 * they pick the next offset, undo a failed page and drop answers that belong to an older refresh.
 * Save, like and share toggles send form maps to the server, and an offline like or unlike is also
 * recorded in a local store.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class home_feed extends Fragment {

    private home_page_adapter home_page_adapter;
    private RecyclerView recyclerView;
    private ArrayList<home_bean_class> arrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * count is the number of pages already asked for, so the next offset is count * 7.
     * previousCount keeps count as it was just before the latest load-more, so a failed page can
     * step count back. user_id is read once in onCreateView and sent with each request.
     */
    private int user_id, count, previousCount;
    /**
     * refresh marks that the next successful answer starts a new list and must clear the old rows
     * first. isFirstAdded stays true until a page arrives, so an empty first answer can be told
     * apart from reaching the end of the feed.
     */
    private boolean refresh, isFirstAdded = true;
    // Raised by each refresh and again by its answer. A page answer asked for before the latest
    // refresh, or while it was still loading, is stale and is dropped.
    private int refreshes = 0;
    private PullToRefreshView pullToRefreshView;
    private FragmentActivity fragmentActivity;
    private NoPaginate noPaginate;
    private Handler handler;
    /**
     * Parent fragment that opens the other screens (profile, likes, photo view, find-connect);
     * every adapter callback goes through it.
     */
    private Home home;
    /**
     * Container of the full spinner shown while the first page loads; load answers and an offline
     * load-more hide it.
     */
    private LinearLayout linearLayout;
    /**
     * Retrofit service built in onCreateView from the application context; every server call here
     * uses it except the like request.
     */
    private serviceApi serviceApi;
    private FrameLayout frameLayout;

    public home_feed() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be a FragmentActivity. It is kept for toasts, dialogs,
        // network checks and the main looper.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_home_feed, container, false);
        // Handler on the main looper, used to stop the refresh spinner after a delay.
        handler = new Handler(fragmentActivity.getMainLooper());
        serviceApi = linksAddress.retrofitOfService(fragmentActivity.getApplicationContext());

        recyclerView = frameLayout.findViewById(R.id.recycler);
        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        arrayList = new ArrayList<>();

        // Requires the parent fragment to be a Home: with another parent type the cast throws, and
        // with no parent home stays null.
        this.home = (Home) getParentFragment();
        this.user_id = linksAddress.getUser_id(fragmentActivity);
        this.linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds the same arrayList object that loadData fills, so changes to that list
        // show after notifyDataSetChanged.
        home_page_adapter = new home_page_adapter(arrayList, getChildFragmentManager());
        recyclerView.setNestedScrollingEnabled(false); // to all over scroll in recycler view
        recyclerView.setAdapter(home_page_adapter);
        setAdapterListener();
        home_page_adapter.countToZero();
        // noPaginate must exist before a pull refresh or refreshRecycler runs, since both reset
        // its rows.
        paginationListener();
        home_page_adapter.setConnectionFrame(true);
        pullToRefreshLayout();
        // Sets linearLayout, which load answers hide; it has to be set before any answer arrives.
        round_round_progress();
        setConnectionFrame();
        return frameLayout;
    }

    private void setConnectionFrame() {
        // When the adapter reports a tap on its connection frame, Home opens the find-connect
        // screen.
        home_page_adapter.setConnectionFrame(new home_page_adapter.connection_frame_interface() {
            @Override
            public void connectionFrame() {
                home.openFindConnect();
            }
        });
    }

    /**
     * Starts the spinner wheel and keeps its container so loads can hide it.
     */
    private void round_round_progress() {
        linearLayout = frameLayout.findViewById(R.id.round_to_round);
        ((ProgressWheel) frameLayout.findViewById(R.id.pw_spinner)).spin();
    }


    private void pullToRefreshLayout() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh starts only with a connected network; otherwise the spinner stops at
                // once and the list keeps its rows.
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // count goes to 0 and refreshes is raised before loadData, so the request asks
                    // for offset 0 and carries the new refresh number, and page answers still in
                    // flight are dropped.
                    count = 0;
                    isFirstAdded = true;
                    refresh = true;
                    refreshes++;
                    loadData(count * 7);
                    // Clears the end-of-list, loading and error rows so paging can run again after
                    // the refresh.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);

                } else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);

                }
                // Stops the pull spinner after 5 seconds whatever the outcome, in case no answer
                // or failure has stopped it sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }


    /**
     * Builds the pager: each load-more either starts the next page and moves count forward or,
     * with no network, shows the error row and leaves count as it was.
     */
    private void paginationListener() {
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        // Saved before count is raised so onFailure can undo the raise: if count
                        // goes from 2 to 3, a failure sees 3 > 2 and sets it back to 2, and the
                        // next try asks for offset 14 again.
                        previousCount = count;
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // The offset is captured now, before the increment below. For example, count
                            // 2 requests offset 14 and then count becomes 3.
                            loadData(count * 7);
                            noPaginate.showError(false);
                            count++;

                        } else {
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            linearLayout.setVisibility(View.GONE);
                            Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_SHORT, true).show();

                        }
                    }
                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator()).build();
    }

    @Override
    public void onDestroy() {
        // Detaches the pager from the RecyclerView before the fragment goes away.
        noPaginate.unbind();
        arrayList.clear();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Routes the adapter's events: plain taps go to Home by key, and toggles send changes to the
     * server. Keys are matched ignoring case, and a null or unknown key does nothing.
     */
    private void setAdapterListener() {
        home_page_adapter.setListener(new home_page_adapter.Listener() {

            @Override
            public void callListener(String key, home_bean_class class_object) {

                // The keys comment, comments and notice all open the post's photo or video view
                // with the post's data name.
                if (key != null && key.equalsIgnoreCase("comment")) {
                    home.openPostOnPhotoView(class_object.getData_name(), class_object);

                } else if (key != null && key.equalsIgnoreCase("name")) {
                    // name opens the author's profile; likes opens the list of likers for the
                    // image id.
                    home.openProfile(class_object.getUser_id(), class_object.getName(), class_object.getUsername());

                } else if (key != null && key.equalsIgnoreCase("likes")) {
                    home.openShowLikes(class_object.getImage_id());

                } else if (key != null && key.equalsIgnoreCase("comments")) {
                    home.openPostOnPhotoView(class_object.getData_name(), class_object);

                } else if (key != null && key.equalsIgnoreCase("notice")) {
                    home.openPostOnPhotoView(class_object.getData_name(), class_object);

                }

            }

            @Override
            public void toggle_listener(String key, home_bean_class class_object, ToggleButton toggleButton, int position) {
                // The post's save_user is set to user_id or to 0 before the request, so the row
                // holds the new state at once. Offline, the toggle is unchecked and the server is
                // not told.
                if (key != null && key.equalsIgnoreCase("saved")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("image_id", String.valueOf(class_object.getImage_id()));
                    map.put("user_id", String.valueOf(user_id));
                    if (toggleButton.isChecked()) {
                        map.put("savedImageVideosOnServer", "saved");
                        class_object.setSave_user(user_id);
                        Toast.makeText(fragmentActivity, "saving on progress", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("savedImageVideosOnServer", "delete");
                        class_object.setSave_user(0);
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        writeSavedDataOnServer(map);
                    } else {
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet connection", Toast.LENGTH_SHORT, true).show();
                    }

                } else if (key != null && key.equalsIgnoreCase("heart")) {

                    // Like request: unKnown carries get_heart or delete_heart, and mktime is the
                    // current time in milliseconds.
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("image_id", String.valueOf(class_object.getImage_id()));
                    hashMap.put("user_id", String.valueOf(user_id));
                    hashMap.put("mktime", String.valueOf(new Date().getTime()));
                    hashMap.put("getLikesOnPost", "getLikesOnPost");

                    if (toggleButton.isChecked()) {
                        hashMap.put("unKnown", "get_heart");
                    } else {
                        hashMap.put("unKnown", "delete_heart");
                        // Unliking removes the local like record for this post and user before the
                        // network check, online or not.
                        linksAddress.sqliteLikesDeleteOn(String.valueOf(class_object.getImage_id()),
                                String.valueOf(user_id), fragmentActivity);
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        makeSendRequest(hashMap);
                    } else {
                        // Offline like: any local record for this post and user is removed, then a
                        // like record with the current time is stored.
                        if (toggleButton.isChecked()) {
                            linksAddress.sqliteLikesDeleteOn(String.valueOf(class_object.getImage_id()),
                                    String.valueOf(user_id), fragmentActivity);
                            Toast.makeText(fragmentActivity, "insert at 0", Toast.LENGTH_SHORT).show();
                            linksAddress.sqliteLikesGoesOn(String.valueOf(class_object.getImage_id()),
                                    "like", String.valueOf(user_id), String.valueOf(new Date().getTime()),
                                    fragmentActivity);
                        } else {
                            // Offline unlike: the local record is deleted again, and only when
                            // that removes nothing (delete == 0) is a delete record stored with
                            // the current time.
                            int delete = linksAddress.sqliteLikesDeleteOn(String.valueOf(class_object.getImage_id()),
                                    String.valueOf(user_id), fragmentActivity);
                            if (delete == 0) {
                                Toast.makeText(fragmentActivity, "delete at " + class_object.getImage_id() + user_id, Toast.LENGTH_SHORT).show();
                                linksAddress.sqliteLikesGoesOn(String.valueOf(class_object.getImage_id()),
                                        "delete", String.valueOf(user_id), String.valueOf(new Date().getTime()),
                                        fragmentActivity);
                            }
                        }
                    }
                } else if (key != null && key.equalsIgnoreCase("share")) {
                    // Share request with insert or delete in insert_or_delete_share_data; offline,
                    // the toggle is unchecked and nothing is sent.
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("image_id", String.valueOf(class_object.getImage_id()));
                    hashMap.put("user_id", String.valueOf(user_id));
                    hashMap.put("mktime", String.valueOf(new Date().getTime()));

                    if (toggleButton.isChecked()) {
                        hashMap.put("insert_or_delete_share_data", "insert");
                        Toast.makeText(fragmentActivity, "Share post is in progress", Toast.LENGTH_SHORT).show();
                    } else {
                        hashMap.put("insert_or_delete_share_data", "delete");
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        insert_share_data(hashMap);
                    } else {
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet connection", Toast.LENGTH_SHORT, true).show();
                    }

                }
            }

            @Override
            public void showAllImages(home_bean_class home_bean_class, int position) {
                home.showAllImages(home_bean_class);
            }

            @Override
            public void openphotoOrVideoView(String name, home_bean_class home_bean_class) {

                home.openPostOnPhotoView(name, home_bean_class);
            }
        });
    }

    /**
     * Sends the share change; the answer's body is taken and nothing more is done with it, and a
     * failure does nothing.
     */
    private void insert_share_data(final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                serviceApi.insert_share_data(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success success = response.body();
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
     * Sends the like change through a Retrofit from serviceGenerator, not the serviceApi field;
     * the local serviceApi hides the field inside run. An answer that is not successful, has no
     * body or has an empty rename is logged.
     */
    private void makeSendRequest(final Map<String, String> stringMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = serviceGenerator.getRetrofit();

                serviceApi serviceApi = retrofit.create(serviceApi.class);
                Call<success> call = serviceApi.getLikesOnAction(stringMap);
                call.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success>
                                                   call, @NonNull Response<success> response) {
                        success body = response.body();
                        if (response.isSuccessful() && response.body() != null && !body.getRename().isEmpty()) {


                        } else {
                            Log.i("server side error", response + "");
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
     * Sends the save change. Only a successful answer whose rename reads failed, ignoring case and
     * outer spaces, is logged; other answers and failures do nothing.
     */
    private void writeSavedDataOnServer(final Map<String, String> stringStringMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.savedImageVideosOnServer(stringStringMap)
                        .enqueue(new Callback<success>() {
                            @Override
                            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                success body = response.body();
                                if (response.isSuccessful() && response.body() != null && body.getRename().trim().equalsIgnoreCase("failed")) {
                                    Log.i("server_side_error", response + "");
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
     * Requests one page of posts starting at a row offset. Callers pass count * 7, so pages are
     * 7 posts long: count 0 gives offset 0, and count 3 gives offset 21.
     */
    private void loadData(final int offset) {
        // Captures the refresh number at call time; the answer is compared with it as the
        // refreshes field describes.
        final int refreshed = refreshes;
        // The thread only enqueues the call; Retrofit on Android delivers the callback on the main
        // thread, where arrayList and the adapter are changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("fetch_whole_data_by_single_user_id_from_follow_field", String.valueOf(user_id));
                stringMap.put("offset", String.valueOf(offset));

                serviceApi.fetch_home_data(stringMap).enqueue(new Callback<List<home_bean_class>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<home_bean_class>> call, @NonNull Response<List<home_bean_class>> response) {
                        if (refreshed != refreshes)
                            return;
                        if (response.isSuccessful() && response.body() != null) {

                            // An empty first page means nothing to show: the list becomes a single
                            // null entry, count is set to 1, refreshes is raised so pending page
                            // answers are dropped, and the pager is told there are no more items.
                            if (response.body().isEmpty() && isFirstAdded) {
                                arrayList.clear();
                                arrayList.add(null);
                                home_page_adapter.notifyDataSetChanged();
                                refresh = false;
                                count = 1;
                                refreshes++;
                                home_page_adapter.countToZero();
                                pullToRefreshView.setRefreshing(false);
                                linearLayout.setVisibility(View.GONE);
                                noPaginate.showLoading(false);
                                noPaginate.setNoMoreItems(true);
                                return;
                            }

                            // Old rows are cleared here, when the answer arrives, so after a pull
                            // refresh the old list stays visible while loading. count becomes 1
                            // because page 0 is in hand, and refreshes is raised to drop page
                            // answers asked for during the refresh.
                            if (refresh) {
                                refresh = false;
                                count = 1;
                                refreshes++;
                                pullToRefreshView.setRefreshing(false);
                                linearLayout.setVisibility(View.GONE);
                                arrayList.clear();
                            }
                            isFirstAdded = false;
                            linearLayout.setVisibility(View.GONE);
                            // An empty later page marks the end of the feed, and the pager stops
                            // asking for more.
                            if (response.body().isEmpty()) {
                                noPaginate.setNoMoreItems(true);
                                home_page_adapter.notifyDataSetChanged();

                                return;
                            }
                            // Rows are appended, so pages land in the order their answers arrive.
                            arrayList.addAll(response.body());
                            home_page_adapter.notifyDataSetChanged();
                            noPaginate.showLoading(false);

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<home_bean_class>> call, @NonNull Throwable t) {
                        // On failure the error row replaces the loading row, and count is stepped
                        // back if a load-more raised it.
                        if (refreshed != refreshes)
                            return;
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        linearLayout.setVisibility(View.GONE);
                        pullToRefreshView.setRefreshing(false);
                        // After a load-more from count 2, count is 3 and goes back to 2. After a
                        // refresh count is 0, which is never above previousCount, so it stays 0.
                        if (count > previousCount) {
                            count--;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the user to go to the find-connect screen; because the dialog is not cancelable, back
     * and outside taps do nothing and only its follow or cancel button closes it.
     */
    private void decide_find_connect_loaded_or_not() {
        SweetAlertDialog pDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you follow people to show his post here")
                .setConfirmText("follow")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        home.openFindConnect();
                    }
                })
                .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Sends a problem report for a post from a background thread; only a successful answer whose
     * rename reads failed is logged.
     */
    public void sendReportOnServer(final String reportProblem, final int image_id) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("reportProblem", reportProblem);
                map.put("user_id", String.valueOf(user_id));
                map.put("image_id", String.valueOf(image_id));


                serviceApi.insert_data_on_server(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success body = response.body();
                        if (response.isSuccessful() && response.body() != null && body.getRename().trim().equalsIgnoreCase("failed")) {

                            Log.i("server_side_error", response + "");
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
     * Reloads from offset 0, clearing the rows at once and showing the full spinner, whereas
     * pull-to-refresh keeps rows until the answer. Raising refreshes first drops any page answer
     * still in flight. Always returns true.
     */
    public boolean refreshRecycler() {
        arrayList.clear();
        home_page_adapter.notifyDataSetChanged();
        linearLayout.setVisibility(View.VISIBLE);
        count = 0;
        refreshes++;
        loadData(count * 7);
        refresh = true;
        noPaginate.setNoMoreItems(false);
        noPaginate.showLoading(false);
        noPaginate.showError(false);
        return true;

    }

    public void reselectOption() {
    }

}
