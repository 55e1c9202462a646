/*
 * Lists notifications for the user id read from linksAddress in a RecyclerView. It loads them ten
 * at a time as the list end is reached and reloads from the start on pull-to-refresh. NoPaginate's
 * load-more callback and the refresh listener both go through fetch_notification_data, whose
 * Retrofit callbacks append to or clear the shared arrayList, move the page counter and drive the
 * loading, error and spinner views. Taps on a card are dispatched by the notification's action to
 * the parent fragment, either to open a profile or to load media from fields split out of the
 * comma-separated notification text. setNewNotification lets a caller push new items onto the top.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class notice_text extends Fragment {

    private ArrayList<noticeBeanClass>arrayList;
    private serviceApi serviceApi;
    /**
     * count is the number of the next page to request, so its offset is count*10; previous holds
     * count as it was when the latest load-more began, so a failure can tell whether count was
     * advanced and roll it back.
     */
    private int user_id,count,previous;
    private FragmentActivity fragmentActivity;
    private notificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    /**
     * Set by a pull-to-refresh and cleared by its successful answer, which then replaces the list
     * instead of appending to it.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes=0;
    private FrameLayout frameLayout;
    private PullToRefreshView pullToRefreshView;
    private Handler handler;
    private NoPaginate noPaginate;
    private LoadNotificationData loadNotificationData;
    private LinearLayout round_linear;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; the stored activity is the
        // context for the handler, layout manager, network checks and toasts.
        fragmentActivity=(FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        frameLayout= (FrameLayout) inflater.inflate(R.layout.notice_text,container,false);
        pullToRefreshView=frameLayout.findViewById(R.id.pullToRefresh);
        recyclerView=frameLayout.findViewById(R.id.recycler);

        // Used only to post the timeout that stops the refresh indicator.
        handler=new Handler(fragmentActivity.getMainLooper());
        arrayList=new ArrayList<>();
        // The parent fragment must implement LoadNotificationData or this cast throws; every card
        // and profile tap is forwarded to it.
        loadNotificationData= (LoadNotificationData) getParentFragment();
        // The adapter is built on arrayList itself, so each change to that list is shown once
        // notifyDataSetChanged is called.
        notificationAdapter=new notificationAdapter(arrayList);
        notificationAdapter.notice_text();

        LinearLayoutManager layoutManager=new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(notificationAdapter);

        serviceApi=linksAddress.retrofitOfService(fragmentActivity);
        user_id=linksAddress.getUser_id(fragmentActivity);


        pull_to_refresh_view();
        paginationListener();
        add_listener_on_adapter();




        round_round_progress();
        return frameLayout;
    }

    private void round_round_progress() {

        // round_linear holds the spinner shown until the first non-stale answer, a failure, or an
        // offline load-more hides it.
        round_linear=frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel=frameLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();

    }


    private void paginationListener() {
        noPaginate=NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Offset is ten per page. With count 2 this asks for offset 20 and count becomes
                // 3; if that call fails, previous 2 is below 3, so count returns to 2 and the same
                // page is requested again.
                noPaginate.showLoading(true);

                NetworkInfo networkInfo=linksAddress.networkInfo(fragmentActivity);
                previous=count;
                if (networkInfo!=null && networkInfo.isConnected()) {
                    fetch_notification_data(count * 10);
                    noPaginate.showError(false);
                    count++;
                }

                else {
                    // Offline, count is left unchanged, so the next load-more retries the same
                    // page.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                    round_linear.setVisibility(View.GONE);
                    Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                }

            }
        }).setLoadingTriggerThreshold(0).setCustomErrorItem(new errorShowingClass())
          .setCustomLoadingItem(new CustomLoadingListItemCreator())
          .build();


    }

    private void add_listener_on_adapter() {

        notificationAdapter.setCardListener(new notificationAdapter.card_listener() {
            @Override
            public void card_click(noticeBeanClass noticeBeanClass) {
                // Actions are compared case-insensitively. follow and connect open the sender's
                // profile, the others open media from the notification text, and an unknown action
                // does nothing.
                if (noticeBeanClass.getAction().equalsIgnoreCase("follow"))
                    loadNotificationData.setParentOfProfileFragment(noticeBeanClass.getId(),noticeBeanClass.getUsername(),noticeBeanClass.getName());
                else if (noticeBeanClass.getAction().equalsIgnoreCase("like"))
                    openPhotoOrVideoView(noticeBeanClass.getNotification_text());

                else if (noticeBeanClass.getAction().equalsIgnoreCase("connect"))
                    loadNotificationData.setParentOfProfileFragment(noticeBeanClass.getId(),noticeBeanClass.getUsername(),noticeBeanClass.getName());
                else if (noticeBeanClass.getAction().equalsIgnoreCase("comment"))
                    openPhotoOrVideoViewWithComment(noticeBeanClass.getNotification_text());
                else if (noticeBeanClass.getAction().equalsIgnoreCase("like_comment"))
                    openPhotoOrVideoViewWithLikes(noticeBeanClass.getNotification_text());
                else if (noticeBeanClass.getAction().equalsIgnoreCase("mention"))
                    openPhotoOrVideoViewWithComment(noticeBeanClass.getNotification_text());
                else if (noticeBeanClass.getAction().equalsIgnoreCase("mention_image"))
                    openPhotoOrVideoViewWithMention(noticeBeanClass);
            }
        });

        notificationAdapter.setListener(new notificationAdapter.Listener() {
            @Override
            public void openProfile(noticeBeanClass noticeBeanClass) {
                loadNotificationData.setParentOfProfileFragment(noticeBeanClass.getId(),noticeBeanClass.getUsername(),noticeBeanClass.getName());
            }
        });
    }




    @Override
    public void onDestroy() {

        // Detaches NoPaginate from the RecyclerView so it stops listening for scrolls once the
        // fragment is gone.
        noPaginate.unbind();
        super.onDestroy();
    }

    private void openPhotoOrVideoViewWithMention(noticeBeanClass noticeBeanClass) {

        // Only the first field is used, together with the notification's own user id and a zero.
        String [] array=noticeBeanClass.getNotification_text().split(",");

         loadNotificationData.load_manage_of_data(null,array[0],noticeBeanClass.getUser_id(),0);

    }

    private void openPhotoOrVideoViewWithComment(String text) {
        String [] array=text.split(",");
        StringBuilder stringBuilder=new StringBuilder();
        // rejoin the leading fields; the last two are passed on separately
        for(int i=0;i<array.length-1;i++){
            if (array[i]!=null && !array[i].isEmpty()) {
                // Empty fields are skipped and the loop stops before the second-last index. For
                // "a,b,7,x" the builder holds "a,b,", 7 is parsed as the number and x is passed as
                // the last field.
                if ((array.length-2)==i)
                    break;
                stringBuilder.append(array[i]);
                stringBuilder.append(",");
            }

        }
        // The text needs at least two fields with a numeric second-last one, or the index or parse
        // throws.
        loadNotificationData.load_manage_of_data(stringBuilder.toString(),array[array.length-1],user_id,Integer.parseInt(array[array.length-2]));
    }

    private void openPhotoOrVideoViewWithLikes(String text) {
        String [] array=text.split(",");
        StringBuilder stringBuilder=new StringBuilder();
        for(int i=0;i<array.length-1;i++){
            if (array[i]!=null && !array[i].isEmpty()) {
                if ((array.length-2)==i)
                    break;
                stringBuilder.append(array[i]);
                stringBuilder.append(",");
            }
        }
        // Same join as for comments, but the third-last field is also parsed as the user id. For
        // "a,b,5,7,x" it passes "a,b,5,", x, 5 and 7, so the 5 appears both in the joined text and
        // as the id.
        loadNotificationData.load_manage_of_data(stringBuilder.toString(),array[array.length-1],Integer.parseInt(array[array.length-3]),Integer.parseInt(array[array.length-2]));
    }

    private void openPhotoOrVideoView(String text) {

        String [] array=text.split(",");
        StringBuilder stringBuilder=new StringBuilder();
        for(int i=0;i<array.length-1;i++){
            // Unlike the other parsers, empty fields are kept: "a,,x" joins to "a,," with x passed
            // as the last field.
            if (array[i]!=null) {
                stringBuilder.append(array[i]);
                stringBuilder.append(",");
            }
        }
        loadNotificationData.load_manage_of_data(stringBuilder.toString(),array[array.length-1],user_id,0);
    }


    private void fetch_notification_data(final int offset) {

        // Snapshot of the refresh counter, compared in both callbacks to drop answers made stale
        // by a later refresh.
        final int refreshed=refreshes;
        // The thread only builds the request and enqueues it; Retrofit performs the call
        // asynchronously and reports back through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String ,String>map=new HashMap<>();
                // The user id is sent under the key fetch_notification_data, with the item offset
                // beside it.
                map.put("fetch_notification_data",String.valueOf(user_id));
                map.put("offset",String.valueOf(offset));


                serviceApi.fetch_notification_data(map).enqueue(new Callback<List<noticeBeanClass>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                        if(refreshed!=refreshes)
                            return;

                        // Only a successful reply with a body changes the list; anything else is
                        // handled as a failure.
                        if (response.isSuccessful() && response.body()!=null){

                            if (refresh){
                               refresh=false;
                               // The refresh loaded page 0, so count becomes 1 and the next
                               // load-more asks for offset 10.
                               count=1;
                               // Raising the counter again drops any page answer that was
                               // requested while this refresh was loading.
                               refreshes++;
                               pullToRefreshView.setRefreshing(false);
                               arrayList.clear();
                            }

                            round_linear.setVisibility(View.GONE);
                            if (response.body().isEmpty()) {
                                // An empty page stops further load-more calls; after a refresh it
                                // also leaves the just-cleared list empty.
                                noPaginate.setNoMoreItems(true);
                                notificationAdapter.notifyDataSetChanged();
                                return;
                            }

                            arrayList.addAll(response.body());
                            notificationAdapter.notifyDataSetChanged();
                            // The loading row is hidden only after a non-empty page; an empty page
                            // ends pagination instead.
                            noPaginate.showLoading(false);
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                        if(refreshed!=refreshes)
                            return;
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        pullToRefreshView.setRefreshing(false);
                        // Undoes the increment made by the load-more that started this call, so
                        // the failed page is requested again.
                        if (previous<count)
                            count--;
                    }
                });
            }
        }).start();
    }


    private void pull_to_refresh_view() {

        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                NetworkInfo networkInfo=linksAddress.networkInfo(fragmentActivity);
                if (networkInfo!=null && networkInfo.isConnected()) {
                    // The refresh restarts from page 0; the answer then clears the old items
                    // instead of appending to them.
                    count=0;
                    refreshes++;
                    fetch_notification_data(count * 10);
                    refresh=true;
                    // Pagination is re-enabled because an earlier empty page may have marked the
                    // list as finished.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                }else {
                    Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                    pullToRefreshView.setRefreshing(false);
                }

                // Stops the indicator after five seconds whether or not the answer has arrived; a
                // later answer is still applied.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                },5000);
            }
        });
    }


    public boolean setNewNotification(ArrayList<noticeBeanClass> arrayList) {

        // New items go to the front in the order given, ahead of the loaded pages; the method
        // always returns true.
        this.arrayList.addAll(0,arrayList);
        notificationAdapter.notifyDataSetChanged();
        return true;
    }
}
