/*
 * Shows a paged, pull-to-refresh list of people fetched from the server for the stored user id,
 * and passes row taps to the parent fragment. onCreateView sets up the shared list, the adapter,
 * and the refresh and paging listeners. Refresh and load-more both call load_find_people_data,
 * whose Retrofit callback either appends rows or replaces them. Pages are requested at offsets in
 * steps of seven. The fields count, previous, refresh and refreshes are shared by those callbacks:
 * they keep offsets in step and drop answers that a refresh has made stale. A follow toggle in a
 * row becomes an insert or delete request in send_follow_request.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class find_connect extends Fragment{

    private FrameLayout frameLayout ;
    private RecyclerView recyclerView ;
    private LinearLayout round_to_round_linear ;
    /**
     * The same list object is handed to the adapter, so adding to it or clearing it here changes
     * what the adapter shows once it is notified.
     */
    private ArrayList<noticeBeanClass> arrayList ;
    private PullToRefreshView pullToRefreshView ;
    private Dashbord dashbord ;
    private find_people_adapter find_people_adapter;
    /**
     * Bound to the main looper; used only to stop the refresh spinner after a delay.
     */
    private Handler handler ;
    private serviceApi serviceApi ;
    private int user_id ;
    private NoPaginate noPaginate ;
    private Home home ;
    /**
     * count is the number of pages asked for since the last refresh and gives the next offset as
     * count*7. previous holds count as it was when the last load-more began, so a failed page can
     * roll count back.
     */
    private int count ,previous ;
    private FragmentActivity fragmentActivity ;
    /**
     * True from a pull-to-refresh until its answer arrives; that answer replaces the list instead
     * of appending to it.
     */
    private boolean refresh ;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes = 0 ;

    @Override
    public void onAttach(Context context) {
        // Kept for context, toasts and system services; the cast throws ClassCastException if the
        // host is not a FragmentActivity.
        fragmentActivity =(FragmentActivity) context ;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arrayList = new ArrayList<>();
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_find_connect,container,false);
        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        recyclerView = frameLayout.findViewById(R.id.recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);

        find_people_adapter = new find_people_adapter(arrayList);
        recyclerView.setAdapter(find_people_adapter);
        user_id = linksAddress.getUser_id(fragmentActivity) ;

        handler = new Handler(fragmentActivity.getMainLooper());

        // Profile taps go to whichever of the two parent types hosts this fragment; under any
        // other parent both stay null and profile taps do nothing.
        if (getParentFragment() instanceof  Dashbord){

            dashbord =(Dashbord) getParentFragment() ;

        }else if (getParentFragment() instanceof  Home){
            home = (Home) getParentFragment() ;

        }
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);

         // round_round_layout sets round_to_round_linear, which the load callbacks hide.
         // noPaginate is built only by paginationListener, and the refresh listener and load
         // callbacks use it when they fire.
         round_round_layout();
          adapter_listener();
          pullToRefreshLayout();
          paginationListener();

        return frameLayout ;
    }

    private void pullToRefreshLayout() {
        pullToRefreshView.setOnRefreshListener(new  PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

                if (networkInfo != null && networkInfo.isConnected()) {
                    // count restarts at 0, and refreshes is raised before the request. The request
                    // below then captures the new value, while answers to earlier page requests,
                    // holding the old value, are dropped.
                    count = 0 ;
                    refresh = true ;

                    refreshes++ ;
                    load_find_people_data(0);
                    // Re-enables paging that an empty page may have stopped, and clears any
                    // loading or error row.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);

                }else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }

                // Runs in both branches, so the spinner is hidden after five seconds even if no
                // answer has come back yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);

            }
        });

    }

    private void paginationListener() {

        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);

                        // Remember count before this load so onFailure can tell whether it was
                        // advanced.
                        previous = count;

                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

                        if (networkInfo != null && networkInfo.isConnected()){
                            // The offset is the page number times seven: with count 2 the request
                            // asks for offset 14, then count becomes 3. count is raised as soon as
                            // the request starts, before its answer arrives.
                            load_find_people_data(count*7);
                            noPaginate.showError(false);
                            count++;
                        }else {
                            // Offline, the error row replaces the loading row and count is left
                            // unchanged, so the next load asks for the same offset.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            // Also hides the initial spinner in case the very first page could not
                            // be requested.
                            round_to_round_linear.setVisibility(View.GONE);
                            Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_SHORT, true).show();
                        }


                    }

                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();


    }

    private void adapter_listener() {

                find_people_adapter.setListener(new find_people_adapter.Listener() {
                    @Override
                    public void profile(int user_id, String username, String name) {
                        if (dashbord != null){
                            dashbord.openProfile(user_id,username,name);
                        }else if (home != null){
                            home.openProfile(user_id, name,username);
                        }

                    }

                    @Override
                    public void toggleOfFollow(boolean value, noticeBeanClass user) {
                        // value is the toggle's state after the tap: true asks to follow, false
                        // asks to remove the follow.
                        send_follow_request(value,user);
                    }

                });
    }

    private void send_follow_request(boolean value, noticeBeanClass user) {

        // Without an active connection no request is made, and the toggle keeps its new state with
        // no message.
        ConnectivityManager connectivityManager = (ConnectivityManager) fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {

                serviceApi serviceApi = linksAddress.retrofitOfService(fragmentActivity);

                if (value) {
                    // The thread only enqueues the call; Retrofit on Android delivers the callback
                    // on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<>();
                            map.put("sent_id", String.valueOf(user_id));
                            map.put("accept_id", String.valueOf(user.getId()));
                            // Current time in milliseconds since the epoch, sent as text.
                            map.put("mktime", String.valueOf(new Date().getTime()));
                            map.put("send_follow_request_into_two_people", "send_request_what");

                            serviceApi.insert_follow_data(map).enqueue(new Callback<success>() {
                                @Override
                                public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {

                                    success success = response.body();

                                    // Only logs the outcome; neither the list nor the toggle is
                                    // updated from the answer.
                                    if (response.isSuccessful() && success != null && !TextUtils.isEmpty(success.getRename())){
                                        Log.i("successfully follow",""+success.getRename());
                                    }else {
                                        Log.i("something wrong",""+(success != null ? success.getRename() : null));
                                    }

                                }

                                @Override
                                public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                                }
                            });

                        }
                    }).start();
                } else {


                    // Unfollow sends the same pair of ids without a timestamp, and is enqueued
                    // directly from the calling thread.
                    Map<String, String> map = new HashMap<>();
                    map.put("sent_id", String.valueOf(user_id));
                    map.put("accept_id", String.valueOf(user.getId()));
                    map.put("delete_follow_request_into_two_people", "send_request_what");

                    serviceApi.delete_follow_data(map).enqueue(new Callback<success>() {
                        @Override
                        public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                            if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getRename())){
                                Log.i("delete request",""+response.body().getRename());
                            }else {
                                Log.i("server side error","failed");
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                        }
                    });
                }
            }

    }

    private void round_round_layout() {
        // The initial spinner stays until the first page answer, a failure or an offline load-more
        // hides it.
        round_to_round_linear = frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = frameLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
    }

    private void load_find_people_data(final int  offset) {
        // Snapshot of the refresh generation at the time of the request, compared in both
        // callbacks below.
        final int refreshed = refreshes ;

        // The thread only builds and enqueues the request; Retrofit on Android delivers the
        // callbacks on the main thread, where the list and views are updated.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String,String> map = new HashMap<>();
                map.put("fetch_find_people_with_single_user_id", String.valueOf(user_id));
                map.put("offset", String.valueOf(offset));

                serviceApi.fetch_data_of_find_people(map).enqueue(new Callback<List<noticeBeanClass>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                        // Drops answers from an older generation. Example: refreshes is 3, and a
                        // pull raises it to 4, so its request captures 4. A load-more sent while
                        // that refresh loads also captures 4. When the refresh answer arrives
                        // refreshes becomes 5, so the load-more answer (4) and any earlier one (3)
                        // are ignored.
                        if (refreshed != refreshes)
                            return;
                        if (response.isSuccessful() && response.body() != null) {

                            // A refresh answer replaces the list. count becomes 1 because offset 0
                            // is now loaded, so the next load-more asks for offset 7.
                            if (refresh){
                                refresh = false ;
                                count = 1 ;
                                refreshes++ ;
                                pullToRefreshView.setRefreshing(false);
                                arrayList.clear();
                            }

                                round_to_round_linear.setVisibility(View.GONE);
                                        // An empty page ends paging; after a refresh this also
                                        // shows the cleared, empty list.
                                        if (response.body().isEmpty()){

                                            noPaginate.setNoMoreItems(true);
                                            find_people_adapter.notifyDataSetChanged();
                                            return;
                                        }

                                    arrayList.addAll(response.body());
                                    find_people_adapter.notifyDataSetChanged();
                                    noPaginate.showLoading(false);
                                }
                            }


                    @Override
                    public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                              if (refreshed != refreshes)
                                  return;
                              // Any failure, from a page or from a refresh, shows the error row
                              // and stops both spinners.
                              noPaginate.showError(true);
                                round_to_round_linear.setVisibility(View.GONE);
                                noPaginate.showLoading(false);
                                pullToRefreshView.setRefreshing(false);

                                // Rolls back the count++ done in onLoadMore. With previous 2 and
                                // count 3, count returns to 2, so a retry asks for offset 14
                                // again. After a refresh count is 0 and previous is never below 0,
                                // so nothing is rolled back.
                                if (previous < count){
                                    count--;
                                }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Releases the paginator's hold on the RecyclerView before the fragment goes away.
        noPaginate.unbind();
        super.onDestroy();
    }
}
