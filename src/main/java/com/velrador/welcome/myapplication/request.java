/*
 * Shows the signed-in user's pending connection requests in a list that grows page by page as the
 * user scrolls, and lets the user reload it by pulling down. Each page is asked for by
 * fetch_pending_request. Its Retrofit answer either appends to the list shared with the adapter
 * or, after a pull, replaces it. The fields count, previous, refresh and refreshes are shared by
 * the scroll, refresh and answer handlers, and they decide the next offset and which answers still
 * count. Toggle buttons in each row hand their row to the request actions, chosen by the button
 * state and the label the row passes in.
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
import android.widget.ToggleButton;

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

public class request extends Fragment {

    /**
     * Set in onAttach from the host context, so the host must be a FragmentActivity or the cast
     * there throws.
     */
    @NonNull private FragmentActivity fragmentActivity;
    @NonNull private RecyclerView recyclerView;
    @NonNull private FrameLayout frameLayout;
    @NonNull private NoPaginate noPaginate;
    @NonNull private serviceApi serviceApi;
    @NonNull private Handler handler;
    /**
     * count is the number of the next page to ask for, and previous is its value just before the
     * latest load-more call. With nine rows per page the offset is 9*count, so page 0 starts at 0
     * and page 2 at 18.
     */
    private int count,previous;
    private int user_id;


    @NonNull private ArrayList<noticeBeanClass> arrayList;

    /**
     * Set by a pull-to-refresh. The first answer accepted afterwards clears the list, sets count
     * to 1 and clears this flag before adding its rows.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes=0;

    private notificationAdapter notificationAdapter;
    private PullToRefreshView pullToRefreshView;
    private LinearLayout round_linear;



    @Override
    public void onAttach(Context context) {
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, the API service and the adapter are all built here before any listener is set,
        // since every listener below reads these fields.
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_request, container, false);
        recyclerView = frameLayout.findViewById(R.id.recycler);
        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        arrayList = new ArrayList<>();
        handler = new Handler(fragmentActivity.getMainLooper());
        notificationAdapter = new notificationAdapter(arrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(notificationAdapter);
        // Kept for the toggle actions; the page request reads the user id again each time it runs.
        user_id = linksAddress.getUser_id(fragmentActivity);
        setRefreshListener();
        setNotificationAdapterListener();
        setNotificationToggleListener();
        round_round_progress();
        // Built last, so that a load-more call, the first of which asks for offset 0, finds the
        // adapter and progress views already set.
        paginationListener();
        return frameLayout;
    }



    private void paginationListener(){
        recyclerView.setHasFixedSize(true);
        // NoPaginate calls onLoadMore when scrolling nears the end, by the threshold of 3 set
        // below; each call asks for the page at offset 9*count.
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        // Remembered so that a failed answer can tell whether count was advanced
                        // for its request and step it back.
                        previous = count;
                        if ((networkInfo!= null) && (networkInfo.isConnected())) {
                            fetch_pending_request(9*count);
                            noPaginate.showError(false);
                            // count is advanced right after the request starts, so the next scroll
                            // asks for the following page even before this one answers. For
                            // example, count 2 asks for offset 18 and leaves count at 3.
                            count+=1;
                        }else {
                            // Offline: show the error row, hide both loading indicators and warn.
                            // count is left alone, so the next attempt asks for the same page.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
                            Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                        }
                    }
                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();

    }


    /**
     * Finds the full-screen progress layout and starts its spinner. The layout stays until an
     * answer, a failure or an offline load-more hides it.
     */
    private void round_round_progress() {
        //set on progress bar
        round_linear = frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = frameLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
    }

    /**
     * Each row's toggle reports its row, the button and a label. A checked button is always sent
     * as a request; otherwise the label picks respond, connect or delete.
     */
    private void setNotificationToggleListener(){
        notificationAdapter.setToggleListener(new notificationAdapter.clickToggle() {
            @Override
            public void clickToggleToSetRequest(noticeBeanClass nbc, ToggleButton tg, String request) {
                if (tg.isChecked()) {
                    /*
                    if follow_accept is greater than 0 then send value of true in method, otherwise false.
                     */
                    boolean action = (nbc.getFollow_accept()>0);
                    // The button is reset to an unchecked "Request" before the server call, which
                    // is given the button and the adapter.
                    tg.setChecked(false);
                    tg.setText("Request");
                    //send body of method on server
                    connection_request_action.sendRequestOnServerOnNotification(fragmentActivity,action,nbc.getId(),tg,nbc,notificationAdapter);
                }else if (request.equalsIgnoreCase("Respond")) {
                    //user is currently on respond
                        tg.setChecked(true);
                        tg.setText("Respond");
                        // The respond path also needs the child fragment manager and the row's
                        // connection request text, both passed on to respond_request.
                        connection_request_action.respond_request(null,fragmentActivity,tg,serviceApi,user_id,nbc.getId(),
                                "Respond",nbc,notificationAdapter,getChildFragmentManager(),nbc.getConnection_request());
                } else if (request.equalsIgnoreCase("Connect")) {
                    //else user is currently on connect
                    tg.setChecked(true);
                    tg.setText("Connect");
                    connection_request_action.connect_request(null,fragmentActivity,tg,serviceApi,user_id,
                            nbc.getId(),"Connect",nbc,notificationAdapter);
                } else {
                    //here user is sendRequest the request
                    tg.setChecked(true);
                    tg.setText("Send");
                    // Any label other than Respond or Connect, compared without case, ends here
                    // and deletes the request.
                    connection_request_action.delete_request(fragmentActivity,tg,serviceApi,user_id,nbc.getId(),nbc,notificationAdapter);

                }
            }
        });
    }

    private void setNotificationAdapterListener(){
        // Opening a profile is handed to the parent fragment, which must be a LoadNotificationData
        // or the cast throws ClassCastException.
        notificationAdapter.setListener(new notificationAdapter.Listener() {
            @Override
            public void openProfile(noticeBeanClass nbc) {
                ((LoadNotificationData) getParentFragment()).setParentOfProfileFragment(nbc.getId(),nbc.getUsername(),nbc.getName());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unbinding stops the paginator from calling onLoadMore on a fragment that is being
        // destroyed.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * Asks the server for the page that starts at offset and merges the answer into arrayList on
     * the main thread, where Retrofit delivers its callbacks on Android.
     */
    private void fetch_pending_request(final int offset) {
        // The refresh generation at the time of the call; the answer is used only if this number
        // is unchanged when it arrives.
        final int refreshed=refreshes;
        // The runnable only builds the request and enqueues it, so the new thread ends at once and
        // the network work runs on Retrofit's own threads.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            int user_id = linksAddress.getUser_id(fragmentActivity);
            Map<String,String> map = new HashMap<>();
            map.put("fetch_pending_request",String.valueOf(user_id));
            map.put("offset", String.valueOf(offset));
            serviceApi.fetch_all_pending_request(map).enqueue(new Callback<List<noticeBeanClass>>() {
                @Override
                public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                    // For example, a page asked for while refreshes was 2 is dropped once a pull
                    // has raised it to 3.
                    if(refreshed!=refreshes)
                        return;
                    // A non-2xx status or a null body is routed to onFailure as an IOException, so
                    // both kinds of error share one path.
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first accepted answer after a pull gets here. Clearing the list
                        // and setting count to 1 means the next scroll asks for offset 9, right
                        // after this page at offset 0.
                        if (refresh) {
                            refresh = false;
                            count =1;
                            refreshes++;
                            pullToRefreshView.setRefreshing(false);
                            arrayList.clear();
                        }
                        round_linear.setVisibility(View.GONE);
                        // An empty page marks the end, so NoPaginate stops asking for more. After
                        // a pull, the cleared list is shown empty.
                        if (response.body().isEmpty()) {
                            noPaginate.setNoMoreItems(true);
                            notificationAdapter.notifyDataSetChanged();
                            return;
                        }
                        arrayList.addAll(response.body());
                        notificationAdapter.notifyDataSetChanged();
                        noPaginate.showLoading(false);
                    } else onFailure(call, new IOException("HTTP " + response.code()));
                }

                @Override
                public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                    if(refreshed!=refreshes)
                        return;
                    noPaginate.showError(true);
                    round_linear.setVisibility(View.GONE);
                    noPaginate.showLoading(false);
                    pullToRefreshView.setRefreshing(false);
                    // Steps count back only when this request had advanced it, so the same offset
                    // is asked for again on the next scroll. For example, previous 2 and count 3
                    // go back to 2.
                    if (previous < count)
                        count-=1;

                }
            });
        }

    };
         new Thread(runnable).start();
    }



    /**
     * Pull-to-refresh restarts the list from offset 0 when online; offline it only warns and stops
     * the spinner.
     */
    private void setRefreshListener() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /*
               also check here first that is your internet is active or not
                */
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if ((networkInfo!= null) && (networkInfo.isConnected())) {
                    // count 0 makes the offset 7*0 = 0. Raising refreshes before the call makes
                    // every earlier page answer stale, including ones still on their way.
                    count =0;
                    refreshes++;
                    fetch_pending_request(7*count);
                    // Setting the flag after starting the request still comes before its answer.
                    // onRefresh and the Retrofit callbacks both run on the main thread, so the
                    // callback cannot run until this method returns.
                    refresh = true;
                    // Re-enables paging that an empty page may have ended, and clears any error or
                    // loading row left from before.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                }else {

                    Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                    pullToRefreshView.setRefreshing(false);
                }
                // In every case the spinner is stopped after 5000 ms, so it does not keep turning
                // when an answer is dropped or slow.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                },5000);
            }
        });
    }

    /**
     * Inserts the given rows ahead of the existing ones and redraws the whole list. count is not
     * changed, and the result is always true.
     */
    public boolean setNewNotification(ArrayList<noticeBeanClass> addList){

        arrayList.addAll(0,addList);
        notificationAdapter.notifyDataSetChanged();
        return true;
    }


}
