/*
 * Lists the posts fetched for the user id stored by linksAddress, and asks the server for further
 * pages by offset as NoPaginate reports that the end of the list is near. It reloads from offset
 * zero on pull-to-refresh or refreshRecycler. Each request goes through loadData, whose callback
 * appends to the shared arrayList shown by the adapter and advances or rolls back the page counter
 * count, while the refreshes counter lets late answers from before a refresh be dropped. Taps and
 * toggles inside list items come back through the adapter listener. That listener either forwards
 * navigation to the enclosing search fragment or sends save, like and share changes to the server,
 * and records likes through linksAddress's sqlite helpers when offline.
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

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class profileViews extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private home_page_adapter home_page_adapter;
    private ArrayList<home_bean_class> arrayList;
    private FragmentActivity fragmentActivity;
    private Handler handler;
    private FrameLayout frameLayout;
    /**
     * Index of the next page to fetch; loadData is given count * 7, so count 2 asks for offset 14.
     * A refresh answer sets it to 1 because offset 0 is then already loaded.
     */
    private int count;
    /**
     * Value of count just before the latest load-more increment, so a failed load can tell whether
     * it must step count back.
     */
    private int previousCount;
    private PullToRefreshView pullToRefreshView;
    /**
     * True from the start of a refresh until its answer arrives; that answer clears the list
     * before appending, so the fresh first page replaces the old rows.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes = 0;
    /**
     * Set back to true by each refresh and cleared by the first empty page answer after it.
     */
    private boolean isFirstLoaded = true;
    private int user_id;
    /**
     * Progress overlay found in round_round_progress; it is hidden once a page answers, a load
     * fails, or load-more finds no connection.
     */
    private LinearLayout round_linear;
    private search_box search_box;
    private search search;
    private NoPaginate noPaginate;
    private serviceApi serviceApi;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout)
                inflater.inflate(R.layout.profile_views, container, false);
        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        // Bound to the main looper so the delayed spinner reset in onRefresh runs on the UI
        // thread.
        handler = new Handler(fragmentActivity.getMainLooper());
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        arrayList = new ArrayList<>();
        // search is the grandparent fragment, and the adapter listener calls it for navigation, so
        // this fragment is expected to sit inside a search_box within a search; otherwise search
        // stays null.
        search_box = (search_box) getParentFragment();
        if (search_box != null) {
            search = (search) search_box.getParentFragment();
        }
        user_id = linksAddress.getUser_id(fragmentActivity);
        recyclerView = frameLayout.findViewById(R.id.recycler);
        linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // loadData and refreshRecycler change arrayList in place and then notify the adapter it
        // was given to.
        home_page_adapter = new home_page_adapter(arrayList, getChildFragmentManager());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(home_page_adapter);
        onRefresh();
        setAdapterListener();
        paginationListener();
        round_round_progress();
        return frameLayout;
    }

    /**
     * Finds the overlay and starts its spinner; the callbacks that hide round_linear rely on this
     * having run.
     */
    private void round_round_progress() {
        round_linear = frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = frameLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
    }

    private void paginationListener() {
        // When the user scrolls within three items of the end, onLoadMore fetches the next page,
        // and the custom rows show loading or error at the list bottom.
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        // Remember count before the increment so loadData's failure branch can
                        // undo exactly this step.
                        previousCount = count;
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // count is advanced as soon as the request is sent, so while it is in
                            // flight count already names the following page; for example, count 0
                            // sends offset 0 and becomes 1.
                            loadData(count * 7);
                            noPaginate.showError(false);
                            count++;
                        } else {
                            // Offline: show the error row and stop the loading row, leaving count
                            // unchanged.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
                        }
                    }
                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    @Override
    public void onDestroy() {
        // Detaches the pager from the RecyclerView; noPaginate is assigned in onCreateView, so
        // this expects the view to have been created.
        noPaginate.unbind();
        super.onDestroy();
    }

    private void setAdapterListener() {
        home_page_adapter.setListener(new home_page_adapter.Listener() {
            @Override
            public void callListener(String s, home_bean_class bean) {
                // Only these five strings are handled, and a null or any other value is ignored;
                // comment, comments and notice all open the post view.
                if (s != null && s.equalsIgnoreCase("comment")) {
                    search.openPostOnPhotoView(bean.getData_name(), bean);
                } else if (s != null && s.equalsIgnoreCase("name")) {
                    search.openProfile(bean.getUser_id(), bean.getName(), bean.getUsername());
                } else if (s != null && s.equalsIgnoreCase("likes")) {
                    search.openShowLikes(bean.getImage_id());
                } else if (s != null && s.equalsIgnoreCase("comments")) {
                    search.openPostOnPhotoView(bean.getData_name(), bean);
                } else if (s != null && s.equalsIgnoreCase("notice")) {
                    search.openPostOnPhotoView(bean.getData_name(), bean);
                }
            }

            @Override
            public void toggle_listener(String s, home_bean_class bean, ToggleButton toggleButton, int position) {
                if (s != null && s.equalsIgnoreCase("saved")) {
                    // save or unsave the post on the server
                    Map<String, String> map = new HashMap<>();
                    map.put("image_id", String.valueOf(bean.getImage_id()));
                    map.put("user_id", String.valueOf(user_id));
                    // The button's new state decides the action: checked saves and marks the bean
                    // with this user, unchecked deletes and resets save_user to 0.
                    if (toggleButton.isChecked()) {
                        map.put("savedImageVideosOnServer", "saved");
                        bean.setSave_user(user_id);
                        Toast.makeText(fragmentActivity, "saving on progress", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("savedImageVideosOnServer", "delete");
                        bean.setSave_user(0);
                    }
                    // Offline, the button is unchecked and an error toast is shown instead of a
                    // request.
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        writeSavedDataOnServer(map);
                    } else {
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet connection", Toast.LENGTH_SHORT, true).show();
                    }
                } else if (s != null && s.equalsIgnoreCase("heart")) {
                    Map<String, String> stringStringMap = new HashMap<>();
                    stringStringMap.put("image_id", String.valueOf(bean.getImage_id()));
                    stringStringMap.put("user_id", String.valueOf(user_id));
                    // mktime is the current time in milliseconds since the epoch, as Date.getTime
                    // gives it.
                    stringStringMap.put("mktime", String.valueOf(new Date().getTime()));
                    stringStringMap.put("getLikesOnPost", "getLikesOnPost");
                    // unKnown carries the action, get_heart when the heart is now checked and
                    // delete_heart when unchecked; unchecking also removes any stored local like
                    // row at once.
                    if (toggleButton.isChecked()) {
                        stringStringMap.put("unKnown", "get_heart");
                    } else {
                        stringStringMap.put("unKnown", "delete_heart");
                        linksAddress.sqliteLikesDeleteOn(String.valueOf(bean.getImage_id()), String.valueOf(user_id), fragmentActivity);
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        makeSendRequest(stringStringMap);
                    } else {
                        // Offline, the change is kept through linksAddress, and a check stores a
                        // like row stamped with the current time.
                        if (toggleButton.isChecked()) {
                            linksAddress.sqliteLikesGoesOn(String.valueOf(bean.getImage_id()),
                                    "like",
                                    String.valueOf(user_id),
                                    String.valueOf(new Date().getTime()),
                                    fragmentActivity);
                        } else {
                            long deleted = linksAddress.sqliteLikesDeleteOn(String.valueOf(bean.getImage_id()), String.valueOf(user_id),
                                    fragmentActivity);
                            // When the delete reports 0 removed rows, a delete row is stored
                            // instead, so the removal is recorded even with no stored like to
                            // drop.
                            if (deleted == 0) {
                                linksAddress.sqliteLikesGoesOn(String.valueOf(bean.getImage_id()),
                                        "delete",
                                        String.valueOf(user_id),
                                        String.valueOf(new Date().getTime()),
                                        fragmentActivity);
                            }
                        }
                    }
                } else if (s != null && s.equalsIgnoreCase("share")) {
                    //write on server for share data
                    Map<String, String> map = new HashMap<>();
                    map.put("image_id", String.valueOf(bean.getImage_id()));
                    map.put("user_id", String.valueOf(user_id));
                    map.put("mktime", String.valueOf(new Date().getTime()));
                    // Checked inserts a share record and unchecked deletes it; offline, the button
                    // is unchecked and an error shown, as for saved.
                    if (toggleButton.isChecked()) {
                        map.put("insert_or_delete_share_data", "insert");
                        Toast.makeText(fragmentActivity, "share post is in progress", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("insert_or_delete_share_data", "delete");
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        insert_share_data(map);
                    } else {
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet Connection", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void showAllImages(home_bean_class bean, int pos) {
                search.showAllImages(bean);
            }

            @Override
            public void openphotoOrVideoView(String data_name, home_bean_class bean) {
                search.openPostOnPhotoView(data_name, bean);
            }
        });
    }

    /**
     * Sends a like change and builds its own serviceApi from serviceGenerator rather than using
     * the field. The thread only enqueues the call, and its callback reports back asynchronously.
     */
    private void makeSendRequest(final Map<String, String> map) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                retrofit2.Retrofit retrofit = serviceGenerator.getRetrofit();
                serviceApi serviceApi_1 = retrofit.create(serviceApi.class);
                Call<success> callAdd = serviceApi_1.getLikesOnAction(map);
                callAdd.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success s = response.body();
                        // Any non-empty rename counts as an error here, unlike the other requests,
                        // which log only a trimmed failed. The null check comes before getRename,
                        // so a missing body is logged instead of being dereferenced.
                        if (!response.isSuccessful() || response.body() == null || !s.getRename().isEmpty()) {
                            Log.i("server side error", "" + response);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });
            }
        });
        thread.start();
    }

    private void writeSavedDataOnServer(final Map<String, String> map) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<success> call_save = serviceApi.savedImageVideosOnServer(map);
                call_save.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // Only a successful reply whose trimmed rename is failed, in any letter
                        // case, is logged; other replies and network failures change nothing.
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getRename().trim().equalsIgnoreCase("failed")) {
                                //server side error
                                Log.i("server_side_error", "" + response);
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });
            }
        });
        thread.start();
    }

    private void loadData(final int offset) {
        // Snapshot of refreshes taken when the request is made, not when it answers, so callers
        // that start a refresh must raise refreshes before calling this.
        final int refreshed = refreshes;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> stringStringMap = new HashMap<>();
                // Asks for the posts of user_id starting at the given offset.
                stringStringMap.put("fetch_whole_data_by_single_user_id", String.valueOf(user_id));
                stringStringMap.put("offset", String.valueOf(offset));
                serviceApi.fetch_home_data(stringStringMap).
                        enqueue(new Callback<List<home_bean_class>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<home_bean_class>> call, @NonNull Response<List<home_bean_class>> response) {
                                // A refresh has raised refreshes since this request was made, so
                                // its rows would belong to the old list.
                                if (refreshed != refreshes)
                                    return;
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        // Any successful body, empty or not, hides the progress
                                        // overlay.
                                        round_linear.setVisibility(View.GONE);
                                        if (response.body().isEmpty() && isFirstLoaded) {
                                            isFirstLoaded = false;
                                            round_linear.setVisibility(View.GONE);
                                        }
                                        // The refresh's own answer resets count to 1 because
                                        // offset 0 is what it fetched, stops the pull spinner, and
                                        // clears the list before the rows below are added.
                                        if (refresh) {
                                            refresh = false;
                                            count = 1;
                                            refreshes++;
                                            round_linear.setVisibility(View.GONE);
                                            pullToRefreshView.setRefreshing(false);
                                            arrayList.clear();
                                        }
                                        // An empty page marks the end, so NoPaginate stops asking
                                        // for more until a refresh re-enables it.
                                        if (response.body().isEmpty()) {
                                            //we will set  end of data
                                            noPaginate.setNoMoreItems(true);
                                            home_page_adapter.notifyDataSetChanged();
                                        } else {
                                            List<home_bean_class> recieve = response.body();
                                            arrayList.addAll(recieve);
                                            home_page_adapter.notifyDataSetChanged();
                                            noPaginate.showLoading(false);
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<home_bean_class>> call, @NonNull Throwable t) {
                                if (refreshed != refreshes)
                                    return;
                                noPaginate.showError(true);
                                noPaginate.showLoading(false);
                                round_linear.setVisibility(View.GONE);
                                pullToRefreshView.setRefreshing(false);
                                // Undo the load-more step: if onLoadMore raised count from 2 to 3
                                // and this fails, count returns to 2, so the next try asks for
                                // offset 14 again. A failed refresh keeps count at 0, since
                                // previousCount is never negative.
                                if (previousCount < count) {
                                    count--;
                                }
                            }
                        });
            }
        });
        thread.start();
    }

    private void onRefresh() {
        pullToRefreshView.setOnRefreshListener(new com.yalantis.phoenix.PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Order matters: refreshes is raised before loadData so its snapshot matches,
                    // and refresh is set right after the call because the answer is handled only
                    // in a later callback.
                    count = 0;
                    refreshes++;
                    loadData(count * 7);
                    isFirstLoaded = true;
                    refresh = true;
                    // Re-enables paging that an earlier empty page may have ended, and clears any
                    // loading or error row.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                } else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }
                // In every case the pull spinner is stopped after 5000 ms, so it does not keep
                // spinning when no answer comes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }

    public void reselectOption() {
    }

    /**
     * reportProblem is sent as the report text for the post identified by image_id.
     */
    public void sendReportOnServer(final String reportProblem, final int image_id) {
        // The thread only enqueues; in the callback a trimmed failed reply is logged and every
        // other outcome is ignored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("reportProblem", reportProblem);
                map.put("user_id", String.valueOf(user_id));
                map.put("image_id", String.valueOf(image_id));
                Call<success> success = serviceApi.insert_data_on_server(map);
                success.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getRename().trim().equalsIgnoreCase("failed")) {
                                //server side error
                                Log.i("server_side_error", "" + response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Reloads from offset 0 like a pull, but without a connectivity check. It also empties the
     * list at once, so the screen stays blank until the answer, which clears again before
     * appending because refresh is set. It returns true in every case.
     */
    public boolean refreshRecycler() {
        arrayList.clear();
        home_page_adapter.notifyDataSetChanged();
        count = 0;
        refreshes++;
        loadData(count * 7);
        isFirstLoaded = true;
        refresh = true;
        noPaginate.setNoMoreItems(false);
        noPaginate.showLoading(false);
        noPaginate.showError(false);
        return true;
    }

    /**
     * Sends a share insert or delete from a background thread; the reply does not change any state
     * here.
     */
    private void insert_share_data(final Map<String, String> map) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<success> call1 = serviceApi.insert_share_data(map);
                call1.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                success ok = response.body();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });
            }
        });
        thread.start();
    }
}
