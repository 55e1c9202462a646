/*
 * Shows trending posts for the signed-in user in a RecyclerView, loading them from the server page
 * by page and passing taps and toggles on each row to the parent trending fragment. onCreateView
 * sets up the adapter listener, pull-to-refresh and a NoPaginate load-more listener. Every load
 * goes through getTrendingPost, whose callback adds rows to the list the adapter shows. count
 * holds the next page index and is stepped back when a load fails. refreshes works as a generation
 * number, so answers to requests made before the latest refresh are ignored. Saves, likes, shares
 * and reports are sent as key-value maps, each from its own new thread, and like changes made
 * offline are recorded through linksAddress.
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

public class trending_in_viewpager extends Fragment{

    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter; this same list object is handed to the adapter and is later
     * cleared or extended in place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<home_bean_class> arrayList;
    private PullToRefreshView pullToRefreshView;
    /**
     * count is the index of the next page to request, and offsets are count*7, so page 2 starts at
     * row 14; previousCount keeps count as it was when the latest load-more began, so a failure
     * can tell whether the step forward still has to be undone; user_id is read once in
     * onCreateView and sent with every request.
     */
    private int count=0,previousCount=0,user_id;
    /**
     * Set when a refresh starts. The refresh's own successful response clears the list before
     * adding rows and sets count to 1.
     */
    private boolean refresh=false;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes=0;
    private FragmentActivity fragmentActivity;
    /**
     * Parent fragment that opens the post, profile, likes and image screens; it is set in
     * onCreateView by casting getParentFragment, so a parent of another type makes that cast
     * throw.
     */
    private trending trending;
    /**
     * Bound to the main looper and used only to stop the refresh spinner after a fixed delay.
     */
    private Handler handler;
    private NoPaginate noPaginate;
    private serviceApi serviceApi;
    private home_page_adapter home_page_adapter;
    private FrameLayout frameLayout;
    /**
     * Full-screen loading view; it is hidden once a page answers or fails, and refreshRecycler
     * shows it again.
     */
    private LinearLayout round_linear;

    public trending_in_viewpager() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the activity
        // is kept as the Context for network checks, toasts and the layout manager.
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        arrayList=new ArrayList<>();
        // A new list starts from the first page.
        count=0;
        frameLayout=(FrameLayout)inflater.inflate(R.layout.fragment_trending_in_viewpager, container, false);

        recyclerView= frameLayout.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(fragmentActivity);
        home_page_adapter=new home_page_adapter(arrayList,getChildFragmentManager());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(home_page_adapter);

        trending= (trending)getParentFragment();
        handler=new Handler(fragmentActivity.getMainLooper());
        pullToRefreshView=  frameLayout.findViewById(R.id.pullToRefresh);
        serviceApi= linksAddress.retrofitOfService(fragmentActivity);
        user_id=linksAddress.getUser_id(fragmentActivity);

        // These run only after the adapter and views exist, because each listener uses
        // recyclerView, pullToRefreshView or home_page_adapter.
        setAdapterListener();
        pullToRefreshLayout();
        paginationListener();
        round_round_progress();
        return frameLayout;
    }

    private void round_round_progress(){
        round_linear=  frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel =  frameLayout.findViewById(R.id.pw_spinner);
        // Keeps spinning until round_linear is hidden by the first answer or failure.
        progressWheel.spin();
    }

    private void paginationListener(){
        //pagination for recycler view

        recyclerView.setHasFixedSize(true);
        // NoPaginate calls onLoadMore as the list scrolls near its end (trigger threshold of 3
        // items) and shows the custom loading and error rows given below.
        noPaginate= NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        // count is raised only after the request starts; if it fails, onFailure
                        // sees previousCount<count and steps back, so the next try uses the same
                        // offset. Example: count=3 sends offset 21 and becomes 4, and a failure
                        // returns it to 3.
                        previousCount=count;
                        NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                        if(networkInfo!=null&&networkInfo.isConnected())
                        {
                            getTrendingPost(count*7);
                            noPaginate.showError(false);
                            count++;
                        }
                        else {
                            // Offline: show the error row and hide both loaders, leaving count
                            // unchanged so the same page is asked for next time.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
                            Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                        }
                    }
                })
                .setLoadingTriggerThreshold(3)
                // set your custom error item layout
                .setCustomErrorItem(new errorShowingClass())
                // set custom loading item layout
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    private void pullToRefreshLayout(){

        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                if(networkInfo!=null&&networkInfo.isConnected())
                {
                    // refreshes is raised before getTrendingPost captures it, so this request
                    // carries the newest generation and answers to older page requests are
                    // dropped. refresh is read only in the answer's callback, so the list is
                    // cleared when the first page arrives and the old rows stay visible until
                    // then.
                    count=0;
                    refreshes++;
                    getTrendingPost(count*7);
                    refresh=true;
                    // Lets paging resume if an earlier empty page had stopped it.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                }
                else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }

                // Stops the spinner after 5000 ms on both the online and offline paths, even if no
                // answer has come.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }

    private void setAdapterListener(){
        home_page_adapter.setListener(new home_page_adapter.Listener() {
            @Override
            public void callListener(String string, home_bean_class b) {
                // Actions match without regard to case; "comment", "comments" and "notice" all
                // open the post view, "name" opens the profile, "likes" opens the likes list, and
                // null or any other value does nothing.
                if(string!=null&&string.equalsIgnoreCase("comment"))
                    trending.openPostOnPhotoView(b.getData_name(),b);
                else if(string!=null&&string.equalsIgnoreCase("name"))
                    trending.openProfile(b.getUser_id(),b.getName(),b.getUsername());
                else if(string!=null&&string.equalsIgnoreCase("likes"))
                    trending.openShowLikes(b.getImage_id());
                else if(string!=null&&string.equalsIgnoreCase("comments"))
                    trending.openPostOnPhotoView(b.getData_name(),b);
                else if(string!=null&&string.equalsIgnoreCase("notice"))
                    trending.openPostOnPhotoView(b.getData_name(),b);
            }

            @Override
            public void toggle_listener(String which_toggle, home_bean_class b, ToggleButton toggleButton, int position) {
                // Builds image_id, user_id and a saved/delete flag from the toggle's new checked
                // state.
                if(which_toggle!=null&&which_toggle.equalsIgnoreCase("saved")){
                    final Map<String,String> map=new HashMap<>();
                    map.put("image_id",String.valueOf(b.getImage_id()));
                    map.put("user_id",String.valueOf(user_id));
                    if(toggleButton.isChecked()) {
                        map.put("savedImageVideosOnServer","saved");
                        // The row's bean is updated before the request is sent, so the row
                        // reflects the toggle at once.
                        b.setSave_user(user_id);
                        Toast.makeText(fragmentActivity, "saving on progress", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        map.put("savedImageVideosOnServer","delete");
                        b.setSave_user(0);
                    }

                    final NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                    if(networkInfo!=null&&networkInfo.isConnected())
                        writeSavedDataOnServer(map);
                    else {
                        // Offline: the toggle is unchecked again and nothing is sent.
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet connection", Toast.LENGTH_SHORT, true).show();
                    }

                }
                else if(which_toggle!=null&&which_toggle.equalsIgnoreCase("heart")) {
                    final Map<String,String> map=new HashMap<>();
                    map.put("image_id",String.valueOf(b.getImage_id()));
                    map.put("user_id",String.valueOf(user_id));
                    // Current time in milliseconds sent as mktime.
                    map.put("mktime",String.valueOf(new Date().getTime()));
                    map.put("getLikesOnPost","getLikesOnPost");
                    if(toggleButton.isChecked())
                        map.put("unKnown","get_heart");
                    else {
                        map.put("unKnown","delete_heart");
                        // Whenever the heart is unchecked, the stored local like is deleted before
                        // connectivity is checked.
                        linksAddress.sqliteLikesDeleteOn (String.valueOf(b.getImage_id()),String.valueOf(user_id),fragmentActivity);
                    }

                    final NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                    if(networkInfo!=null&&networkInfo.isConnected())
                        makeSendRequest(map);
                    else {
                        // offline: keep the toggle state and store the change locally
                        if(toggleButton.isChecked())
                            linksAddress.sqliteLikesGoesOn (String.valueOf(b.getImage_id()),"like",String.valueOf(user_id),String.valueOf(new Date().getTime()),
                                    fragmentActivity);
                        else {
                            // When this delete returns 0, a "delete" entry stamped with the
                            // current time is stored instead.
                            if(linksAddress.sqliteLikesDeleteOn (String.valueOf(b.getImage_id()),String.valueOf(user_id),fragmentActivity)==0)
                                linksAddress.sqliteLikesGoesOn (String.valueOf(b.getImage_id()),"delete",String.valueOf(user_id),String.valueOf(new Date().getTime()),
                                        fragmentActivity);
                        }
                    }

                }
                else if(which_toggle!=null&&which_toggle.equalsIgnoreCase("share")){
                    final Map<String,String> map=new HashMap<>();
                    map.put("image_id",String.valueOf(b.getImage_id()));
                    map.put("user_id",String.valueOf(user_id));
                    map.put("mktime",String.valueOf(new Date().getTime()));
                    // Checked sends insert and unchecked sends delete; offline, the toggle is
                    // unchecked and nothing is sent.
                    if(toggleButton.isChecked()) {
                        map.put("insert_or_delete_share_data","insert");
                        Toast.makeText(fragmentActivity, "sharing is in progress", Toast.LENGTH_SHORT).show();
                    }
                    else map.put("insert_or_delete_share_data","delete");

                    final NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                    if(networkInfo!=null&&networkInfo.isConnected())
                        insert_share_data(map);
                    else {
                        toggleButton.setChecked(false);
                        Toasty.error(fragmentActivity, "No Internet Connection", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void showAllImages(home_bean_class b, int position) {
                trending.showAllImages(b);
            }

            @Override
            public void openphotoOrVideoView(String data_name, home_bean_class b) {
                trending.openPostOnPhotoView(data_name,b);
            }
        });
    }

    private void insert_share_data(final Map<String,String> map){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fire and forget: both the answer and any failure are ignored.
                serviceApi.insert_share_data(map).enqueue(new Callback<success>() {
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

    private void makeSendRequest(final Map<String,String> map){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds its own service from serviceGenerator instead of using the serviceApi
                // field.
                retrofit2.Retrofit retrofit=serviceGenerator.getRetrofit();
                serviceApi serviceApi=retrofit.create(serviceApi.class);
                Call<success> call1=serviceApi.getLikesOnAction(map);
                call1.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        success success=response.body();
                        if(response.isSuccessful()&&response.body()!=null)
                        {

                            // Logs only when the body's rename value is non-empty, or when the
                            // response is unsuccessful or has no body.
                            if(!success.getRename().isEmpty()){
                                Log.i("server side error",""+response);
                            }
                        }
                        else {

                            Log.i("server side error",""+response);

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    private void writeSavedDataOnServer(final Map<String,String> map){
        new Thread(new Runnable() {
            @Override
            public void run() {

                serviceApi.savedImageVideosOnServer(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if(response.isSuccessful()&&response.body()!=null)
                        {
                            success success=response.body();
                            // Only a rename of "failed", ignoring case and surrounding spaces, is
                            // logged; failures of the call itself are ignored.
                            if(success.getRename().trim().equalsIgnoreCase("failed"))
                            {
                                Log.i("server_side_error",""+response);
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

    private void getTrendingPost(final int offset){
        // Captures the generation at call time; both callbacks compare it with refreshes to drop
        // stale answers.
        final int refreshed=refreshes;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map=new HashMap<>();
                map.put("fetch_trending_post_single_user_id",String.valueOf(user_id));
                map.put("offset",String.valueOf(offset));
                serviceApi.fetch_home_data(map).enqueue(new Callback<List<home_bean_class>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<home_bean_class>> call, @NonNull Response<List<home_bean_class>> response) {
                        // A refresh or refreshRecycler raised refreshes after this request was
                        // made, so its rows would belong to an older list.
                        if(refreshed!=refreshes)
                            return;
                        if(response.isSuccessful()&&response.body()!=null)
                        {
                            // First page of a refresh: clear the old rows and set count to 1
                            // because page 0 is now loaded. Raising refreshes again turns page
                            // requests made while the refresh was loading into stale ones.
                            if(refresh)
                            {
                                refresh=false;
                                count=1;
                                refreshes++;
                                pullToRefreshView.setRefreshing(false);
                                round_linear.setVisibility(View.GONE);
                                arrayList.clear();
                            }

                            round_linear.setVisibility(View.GONE);

                            // An empty page stops further loading; e.g. if the page at offset 21
                            // has no rows, scrolling no longer asks for more until a refresh.
                            if(response.body().isEmpty()){
                                noPaginate.setNoMoreItems(true);
                                home_page_adapter.notifyDataSetChanged();
                            }
                            else {
                                final List<home_bean_class> list=response.body();
                                arrayList.addAll(list);
                                home_page_adapter.notifyDataSetChanged();
                                noPaginate.showLoading(false);
                            }

                        }
                        else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<home_bean_class>> call, @NonNull Throwable t) {
                        // Stale failures are dropped as well, so they cannot show the error row or
                        // move count.
                        if(refreshed!=refreshes)
                            return;
                        noPaginate.showError(true);
                        round_linear.setVisibility(View.GONE);
                        noPaginate.showLoading(false);
                        pullToRefreshView.setRefreshing(false);
                        // Undoes the count++ from onLoadMore; after a refresh count is already 0
                        // and previousCount is not above it, so nothing changes.
                        if(previousCount<count)
                            --count;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Detaches NoPaginate from the recycler before the fragment goes away.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * Refresh started from outside: clears the rows at once and shows the full-screen loader, then
     * follows the same steps as pull-to-refresh. It always returns true.
     */
    public boolean refreshRecycler() {
        arrayList.clear();
        home_page_adapter.notifyDataSetChanged();
        round_linear.setVisibility(View.VISIBLE);
        count=0;
        refreshes++;
        getTrendingPost(count*7);
        refresh=true;
        noPaginate.setNoMoreItems(false);
        noPaginate.showLoading(false);
        noPaginate.showError(false);
        return true;
    }

    /**
     * Sends a problem report for one image together with the current user_id; only a "failed"
     * rename is logged.
     */
    public void sendReportOnServer(final String reportProblem, final int image_id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //prepare key value pair
                Map<String,String> map=new HashMap<>();
                map.put("reportProblem",reportProblem);
                map.put("user_id",String.valueOf(user_id));
                map.put("image_id",String.valueOf(image_id));

                serviceApi.insert_data_on_server(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if(response.isSuccessful()&&response.body()!=null)
                        {
                            success success=response.body();
                            if(success.getRename().trim().equalsIgnoreCase("failed"))
                            {
                                Log.i("server_side_error",""+response);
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
}
