/*
 * Shows one user's posts as an endlessly scrolling list inside a profile screen and handles taps
 * and toggles on those posts. onCreateView reads the target user_id from the arguments, builds the
 * adapter, finds the enclosing parent_of_profile two fragments up, then binds NoPaginate and the
 * adapter listener. Each onLoadMore starts a request from a new thread for the next seven posts,
 * appends the reply to the list shared with the adapter, and rolls the page counter back on
 * failure. Save, like and share toggles are sent to the server as string maps, with likes kept in
 * local storage when offline; navigation taps go to parent_of_profile.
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
import android.widget.Toast;
import android.widget.ToggleButton;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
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

public class expandFragmentProfile extends Fragment {

    /**
     * Host activity captured in onAttach; used as the Context for toasts, network checks, the
     * layout manager and the linksAddress helpers.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Backing list handed to the adapter; onLoadData appends each page to it and then notifies the
     * adapter, so both share one list instance, recreated with each onCreateView.
     */
    private ArrayList<home_bean_class> arrayList;
    private RecyclerView recyclerView;
    private home_page_adapter home_page_adapter;
    /**
     * user_id is the profile whose posts are fetched; special_id comes from linksAddress and is
     * sent as user_id in save, like, share and report requests. Comparing the two decides which
     * fragment manager the adapter gets.
     */
    private int user_id, special_id;
    private Handler handler;


    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host is a FragmentActivity, so this
        // fragment must be attached to one.
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arrayList = new ArrayList<>();
        // Resetting the page counter together with the list means a recreated view starts again
        // from offset 0.
        count = 0;
        // The layout's root is the RecyclerView itself, which is why the inflated view is cast
        // directly and returned unchanged.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_expand_fragment_profile, container, false);
        handler = new Handler(fragmentActivity.getMainLooper());


        Bundle b = getArguments();
        // Without arguments user_id keeps its current value, which is 0 on a new instance.
        if (b != null) {
            user_id = b.getInt("user_id");
        }

        special_id = linksAddress.getUser_id(fragmentActivity);

        // When the viewer is looking at their own posts, the adapter receives null instead of the
        // child fragment manager.
        if (special_id == user_id) {
            home_page_adapter = new home_page_adapter(arrayList, null);
        } else {
            home_page_adapter = new home_page_adapter(arrayList,getChildFragmentManager());
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(home_page_adapter);

        // Assigned before pagination is bound because every page load and most toggle requests go
        // through this service.
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        // parent_of_profile is the grandparent fragment, reached through either a myProfile or a
        // profile parent; under any other parent the field stays unset, yet the listener callbacks
        // in setAdapter dereference it.
        if (getParentFragment() instanceof myProfile) {
            parent_of_profile = (parent_of_profile) (((myProfile) getParentFragment()).getParentFragment());
        } else if (getParentFragment() instanceof profile) {
            parent_of_profile = (parent_of_profile) (((profile) getParentFragment()).getParentFragment());
        }

        paginationListener();
        setAdapter();

        return recyclerView;
    }


    private NoPaginate noPaginate;

    private void paginationListener() {
        recyclerView.setHasFixedSize(true);
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // The loading item is shown before the connectivity check and hidden again
                        // on the offline path below or in onLoadData's callbacks.
                        noPaginate.showLoading(true);
                        // Snapshot of the counter before this attempt; onFailure compares against
                        // it to undo the increment below.
                        previousCount = count;

                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

                        if (networkInfo != null && networkInfo.isConnected()) {
                            // pages are fetched 7 posts at a time
                            onLoadData(count * 7);
                            noPaginate.showError(false);
                            // The counter advances as soon as the request is started, not when it
                            // answers. Example: count 2 loads offset 14 and becomes 3; if that
                            // load fails, 2 < 3, so onFailure sets count back to 2 and the next
                            // attempt asks for offset 14 again.
                            count++;
                        } else {
                            // Offline, the counter is not advanced, so the next trigger retries
                            // the same offset.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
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
        // Unbinds the pagination helper from the RecyclerView so no further load-more callbacks
        // fire.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * count is the number of pages requested so far and gives the offset as count * 7;
     * previousCount holds count as it was when the latest load began.
     */
    private int count, previousCount;

    private void setAdapter() {
        // Routes adapter events: navigation taps go to parent_of_profile, toggles become server
        // requests made on behalf of special_id.
        home_page_adapter.setListener(new home_page_adapter.Listener() {
            @Override
            public void callListener(String action, home_bean_class bean) {
                // Actions are matched case-insensitively; a null or unrecognised action does
                // nothing. "comment", "comments" and "notice" all open the same view with the same
                // arguments.
                if (action != null && action.equalsIgnoreCase("comment")) {
                    parent_of_profile.load_manage_of_data(bean.getData_name(), bean.getImage_id(), bean.getUpload_id(), 0);
                } else if (action != null && action.equalsIgnoreCase("name") ) {
                    parent_of_profile.loadProfile(bean.getUser_id(), bean.getUsername(), bean.getName());
                } else if (action != null && action.equalsIgnoreCase("likes")) {
                    parent_of_profile.load_all_likes(bean.getImage_id(), 0);
                } else if (action != null && action.equalsIgnoreCase("comments")) {
                    parent_of_profile.load_manage_of_data(bean.getData_name(), bean.getImage_id(), bean.getUpload_id(), 0);
                } else if (action != null && action.equalsIgnoreCase("notice")) {
                    parent_of_profile.load_manage_of_data(bean.getData_name(), bean.getImage_id(), bean.getUpload_id(), 0);
                }
            }

            @Override
            public void toggle_listener(String action, home_bean_class bean, ToggleButton toggle, int position) {
                if (action != null && action.equalsIgnoreCase("saved")) {
                    Map<String, String> data_on_server = new HashMap<>();
                    data_on_server.put("image_id", String.valueOf(bean.getImage_id()));
                    data_on_server.put("user_id", String.valueOf(special_id));
                    // The bean's save_user is set to special_id or 0 before connectivity is
                    // checked; when offline only the toggle is reset, not the bean.
                    if (toggle.isChecked()) {
                        data_on_server.put("savedImageVideosOnServer", "saved");
                        bean.setSave_user(special_id);
                        Toast.makeText(fragmentActivity, "saving on progress", Toast.LENGTH_SHORT).show();
                    } else {
                        data_on_server.put("savedImageVideosOnServer", "delete");
                        bean.setSave_user(0);
                    }

                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        writeSavedDataOnServer(data_on_server);
                    } else {
                        // Offline, the toggle is forced unchecked and nothing is sent.
                        toggle.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet connection", Toast.LENGTH_SHORT, true).show();
                    }
                } else if (action != null && action.equalsIgnoreCase("heart")) {

                    Map<String, String> make_request = new HashMap<>();
                    make_request.put("image_id", String.valueOf(bean.getImage_id()));
                    make_request.put("user_id", String.valueOf(special_id));
                    // mktime is the current time in epoch milliseconds.
                    make_request.put("mktime", String.valueOf(new Date().getTime()));
                    make_request.put("getLikesOnPost", "getLikesOnPost");

                    if (toggle.isChecked()) {
                        make_request.put("unKnown", "get_heart");
                    } else {
                        make_request.put("unKnown", "delete_heart");
                        // Removing a like clears its local row here first, whether or not the
                        // device is online.
                        linksAddress.sqliteLikesDeleteOn(String.valueOf(bean.getImage_id()), String.valueOf(special_id), fragmentActivity);
                    }
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        makeSendRequest(make_request);
                    } else {
                        // offline: queue the like/unlike locally
                        if (toggle.isChecked()) {
                            // A like made offline is stored as a "like" row with the current time;
                            // the toggle keeps its state, unlike the saved and share branches.
                            linksAddress.sqliteLikesGoesOn(String.valueOf(bean.getImage_id()), "like", String.valueOf(special_id), String.valueOf(new Date().getTime()), fragmentActivity);
                        } else {
                            // Only when this delete returns 0 is a "delete" row queued; any other
                            // return value skips the insert.
                            int data = linksAddress.sqliteLikesDeleteOn(String.valueOf(bean.getImage_id()), String.valueOf(special_id), fragmentActivity);
                            if (data == 0) {
                                linksAddress.sqliteLikesGoesOn(String.valueOf(bean.getImage_id()), "delete", String.valueOf(special_id), String.valueOf(new Date().getTime()), fragmentActivity);
                            }
                        }

                    }

                } else if (action != null && action.equalsIgnoreCase("share")) {
                    // Same pattern as the saved branch: "insert" or "delete" by toggle state, and
                    // offline the toggle is reset with an error toast.
                    Map<String, String> data_on_server = new HashMap<>();
                    data_on_server.put("image_id", String.valueOf(bean.getImage_id()));
                    data_on_server.put("user_id", String.valueOf(special_id));
                    data_on_server.put("mktime", String.valueOf(new Date().getTime()));
                    if (toggle.isChecked()) {
                        data_on_server.put("insert_or_delete_share_data", "insert");
                        Toast.makeText(fragmentActivity, "share post is in progress", Toast.LENGTH_SHORT).show();
                    } else {
                        data_on_server.put("insert_or_delete_share_data", "delete");
                    }

                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        insert_share_data(data_on_server);
                    } else {
                        toggle.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet Connection", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void showAllImages(home_bean_class bean, int position) {
                // The adapter position is zero-based and is passed on plus one, so the first post
                // (position 0) is sent as 1.
                parent_of_profile.showAllImages(bean.getData_name(), bean.getUpload_id(), bean.getImage_id(), position + 1);
            }

            @Override
            public void openphotoOrVideoView(String action, home_bean_class bean) {
                // Here the action string itself is passed where the other callbacks pass the
                // bean's data name.
                parent_of_profile.load_manage_of_data(action, bean.getImage_id(), bean.getUpload_id(), 0);
            }

        });
    }

    private void writeSavedDataOnServer(final Map<String, String> data_on_server) {
        // The new thread only enqueues the call; Retrofit's enqueue runs the request
        // asynchronously and delivers the result to the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.savedImageVideosOnServer(data_on_server).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success gettingResponse = response.body();
                            // A reply whose rename reads "failed" (any case, surrounding spaces
                            // ignored) is only logged; transport failures are ignored and the
                            // toggle is not reverted.
                            if (gettingResponse.getRename().trim().equalsIgnoreCase("failed")) {
                                Log.i("server_side_error", "" + response);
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

    private void insert_share_data(final Map<String, String> data_on_server) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of the share request is not inspected in either callback.
                serviceApi.insert_share_data(data_on_server).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {

                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();

    }

    private serviceApi serviceApi;

    private void makeSendRequest(final Map<String, String> make_request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This request builds its service from serviceGenerator's Retrofit instance
                // instead of using the serviceApi field.
                serviceGenerator.getRetrofit().create(serviceApi.class).getLikesOnAction(make_request).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success gettingResponse = response.body();
                        // A like request counts as successful only when the body's rename is
                        // empty; a failed HTTP status, a missing body or any non-empty rename is
                        // logged. The null check runs before isEmpty, so short-circuiting never
                        // dereferences a null body.
                        if (!response.isSuccessful() || response.body() == null || !gettingResponse.getRename().isEmpty()) {
                            Log.i("server side error", "" + response);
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
     * Enclosing profile container that receives all navigation callbacks; set in onCreateView from
     * the grandparent fragment.
     */
    private parent_of_profile parent_of_profile;

    private void onLoadData(final int offset) {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> serviceApiData = new HashMap<>();
                // Asks for the posts of user_id starting at the given offset.
                serviceApiData.put("fetch_expending_post_single_user_id", String.valueOf(user_id));
                serviceApiData.put("offset", String.valueOf(offset));
                serviceApi.fetch_home_data(serviceApiData).enqueue(new Callback<List<home_bean_class>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<home_bean_class>> call, @NonNull Response<List<home_bean_class>> response) {
                        // A non-2xx status or null body is routed to onFailure with an IOException
                        // carrying the HTTP code, so it gets the same error item and counter
                        // rollback.
                        if (response.isSuccessful() && response.body() != null) {
                            // An empty page marks the end of the list, so NoPaginate stops
                            // triggering further loads.
                            if (response.body().isEmpty()) {
                                noPaginate.setNoMoreItems(true);
                                home_page_adapter.notifyDataSetChanged();
                                return;
                            }
                            arrayList.addAll(response.body());
                            home_page_adapter.notifyDataSetChanged();
                            noPaginate.showLoading(false);
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<home_bean_class>> call, @NonNull Throwable t) {
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        // The counter is decremented only if it moved past the snapshot, which
                        // lets the next load request the failed offset again.
                        if (previousCount < count) {
                            count--;
                        }
                    }
                });
            }
        });
        myThread.start();


    }

    /**
     * Sends a problem report for image_id under special_id; a "failed" reply is only logged and
     * transport failures are ignored.
     */
    public void sendReportOnServer(final String reportProblem, final int image_id) {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> serviceApiData = new HashMap<>();
                serviceApiData.put("reportProblem", reportProblem);
                serviceApiData.put("user_id", String.valueOf(special_id));
                serviceApiData.put("image_id", String.valueOf(image_id));

                serviceApi.insert_data_on_server(serviceApiData).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success gettingResponse = response.body();
                            if (gettingResponse.getRename().trim().equalsIgnoreCase("failed")) {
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
        myThread.start();


    }


}
