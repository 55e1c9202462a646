/*
 * Shows one user's connections in a paged list that loads seven rows per server request, and lets
 * the user pull down to reload from the start. The arguments give the user id and a flag that is
 * passed to the adapter; onCreateView then wires pagination, pull-to-refresh, the row toggle, row
 * taps and the back button, in that order. Each load captures the refreshes counter, builds its
 * request on a new thread, and lets the Retrofit callback append rows to arrayList, which the
 * adapter displays. The fields count, previous, refresh and refreshes are shared between these
 * loads, and they decide which answers are kept and which page comes next.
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
import android.widget.ImageView;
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

import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class myConnections extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout round_linear;
    private ArrayList<noticeBeanClass> arrayList;
    private  notificationAdapter notificationAdapter;
    /**
     * Read from the "unKnown" argument and passed once to the adapter. It is false when no
     * arguments are given.
     */
    private boolean hideOrShowRequest;
    private PullToRefreshView pullToRefreshView;
    private Handler handler;
    /**
     * Set when a pull-to-refresh request is sent. The next accepted answer clears it and replaces
     * the list.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes=0;
    private ImageView goBack;
    /**
     * count is the index of the next page, so that page's offset is count*7. previous holds count
     * as it was before the latest page load, so a failed load can undo its increment. user_id
     * stays 0 without arguments.
     */
    private int count,previous,user_id;
    private NoPaginate noPaginate;
    private ProgressWheel progressWheel;
    private FragmentActivity fragmentActivity;


    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity. It is used later for the handler,
        // the network checks, the Retrofit service and the toasts.
        fragmentActivity = (FragmentActivity)context;
        super.onAttach(context);

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.my_connections,container,false);
         Bundle bundle = getArguments();
         if( bundle !=  null){
             user_id = bundle.getInt("user_id");
             hideOrShowRequest = bundle.getBoolean("unKnown");
         }
        // Used only to stop the refresh spinner after a delay.
        handler = new Handler(fragmentActivity.getMainLooper());
        arrayList = new ArrayList<>();
        round_linear = linearLayout.findViewById(R.id.round_to_round);
        recyclerView = linearLayout.findViewById(R.id.recycler);
        // The adapter is given arrayList itself, so rows change through clear or addAll on that
        // list followed by notifyDataSetChanged.
        notificationAdapter = new notificationAdapter(arrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(layoutManager);
        goBack = linearLayout.findViewById(R.id.goBack);
        progressWheel = linearLayout.findViewById(R.id.pw_spinner);
        pullToRefreshView = linearLayout.findViewById(R.id.pullToRefresh);
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.hideOrShowRequest(hideOrShowRequest);
        // These helpers run only after the views and the adapter exist, because each of them uses
        // those fields.
        paginationListener();
        round_to_round();
        setNotificationToggleListener();
        pull_to_refresh_layout();
        setNotificationAdapterListener();
        goBackListener();//on back button pressed
        return linearLayout;
    }

    private  void goBackListener(){
        goBack.setOnClickListener(view -> {
            // With no parent fragment the tap does nothing. A parent of any other type would fail
            // the cast.
            parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
            if(parent_of_profile != null){
                parent_of_profile.getBackLayout();
            }
        });
    }



    private void setNotificationAdapterListener(){
        // Without a parent fragment no row listener is set.
        parent_of_profile parent_of_profile = ( parent_of_profile)getParentFragment();
        if(parent_of_profile == null){
            return;
        }
        // A row tap hands that row's id, username and name to the parent so it can load the
        // profile.
        notificationAdapter.setListener(nbc -> parent_of_profile.loadProfile(nbc.getId(),nbc.getUsername(),nbc.getName()));
    }
    private void round_to_round(){
        progressWheel.spin();
    }

    private void paginationListener(){
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(() -> {
                    // Loading is shown before the network check. The offline branch hides it again
                    // and shows the error row instead.
                    noPaginate.showLoading(true);
                    // Worked example: with count at 2, this load asks for offset 14 and moves
                    // count to 3. If the load fails, previous 2 < 3 brings count back to 2, so the
                    // next try asks for offset 14 again.
                    previous = count;
                    NetworkInfo info = linksAddress.networkInfo(fragmentActivity);
                    if (info != null && info.isConnected()) {
                        get_connection_from_server(count*7);
                        // count is raised as soon as the request starts, not when its answer
                        // arrives, so a second trigger before the answer asks for the following
                        // page.
                        noPaginate.showError(false);
                        count++;
                    } else {
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        // Hides the first-load spinner even though nothing was fetched.
                        round_linear.setVisibility(View.GONE);
                        Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    }
                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    private void pull_to_refresh_layout() {
        pullToRefreshView.setOnRefreshListener(() -> {
            NetworkInfo info = linksAddress.networkInfo(fragmentActivity);
            if (info != null && info.isConnected()) {
                // Starts over at page 0. refreshes is raised before the call so that this request
                // captures the new value, while every page request still in flight keeps the old
                // value and its answer is ignored.
                count = 0;
                refreshes++;
                get_connection_from_server(count*7);
                refresh = true;
                // Re-enables pagination in case an earlier empty page had stopped it, and clears
                // any loading or error row.
                noPaginate.setNoMoreItems(false);
                noPaginate.showLoading(false);
                noPaginate.showError(false);
            } else {
                pullToRefreshView.setRefreshing(false);
            }
            // Runs on both branches, so the spinner stops after 5 seconds even if no answer has
            // come.
            handler.postDelayed(() -> pullToRefreshView.setRefreshing(false), 5000);
        });
    }

    private void get_connection_from_server(int offset) {
       // Captured on the calling thread before the worker thread starts. Any later change to
       // refreshes makes this call's answer and failure stale.
       final int refreshed=refreshes;
       // The worker thread only builds the request. enqueue sends it asynchronously, and the
       // answer arrives in the callback below.
       new Thread(new Runnable() {
           @Override
           public void run() {
               final serviceApi apiService = linksAddress.retrofitOfService(fragmentActivity);
               Map<String,String> map = new HashMap<>();
               // The server receives the user id and the row offset as string fields.
               map.put("getAllConnectionsFromUser_id",String.valueOf(user_id));
               map.put("offset",String.valueOf(offset));
              apiService.getAllConnectionsFromUser_id(map).enqueue(new Callback<List<noticeBeanClass>>() {
                  @Override
                  public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                      if(refreshed!=refreshes)
                          return;
                      // A failed status or a null body is handled as a failure.
                      if(response.isSuccessful()){
                          if(response.body() != null){
                              // The first usable answer hides the initial spinner.
                              round_linear.setVisibility(View.GONE);
                              if (refresh) {
                                  refresh = false;
                                  // This answer carries page 0, so count becomes 1 and the next
                                  // load asks for offset 7.
                                  count = 1;
                                  refreshes++;
                                  pullToRefreshView.setRefreshing(false);
                                  arrayList.clear();
                              }
                              // An empty page marks the end, so no further loads are triggered.
                              // After a refresh, the notify call also redraws the list that was
                              // just cleared.
                              if (response.body().isEmpty()) {
                                  noPaginate.setNoMoreItems(true);
                                  notificationAdapter.notifyDataSetChanged();
                              } else {
                                  arrayList.addAll(response.body());
                                  notificationAdapter.notifyDataSetChanged();
                                  noPaginate.showLoading(false);
                              }
                          } else onFailure(call, new IOException("HTTP " + response.code()));
                      } else onFailure(call, new IOException("HTTP " + response.code()));
                  }

                  @Override
                  public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                      // Stale failures are dropped just like stale answers, so they cannot change
                      // count.
                      if(refreshed!=refreshes)
                          return;
                      // Shows the retry row and stops both spinners.
                      noPaginate.showError(true);
                      noPaginate.showLoading(false);
                      round_linear.setVisibility(View.GONE);
                      pullToRefreshView.setRefreshing(false);
                      // Undoes only a page load's increment. After a failed refresh, count is 0
                      // and previous is not below it, so count stays 0.
                      if(previous< count){
                          count--;
                      }
                  }
              });
           }
       }).start();
    }



    private void setNotificationToggleListener() {

        // A checked toggle sends a request, flagged as a response when follow_accept is above
        // zero. An unchecked toggle dispatches on the action text, matched without regard to case:
        // "Respond", then "Connect", and any other text deletes the request.
        notificationAdapter.setToggleListener((noticeBeanClass, toggleButton, action) -> {
            // A new service is built on every tap. Only the respond, connect and delete branches
            // use it.
            final serviceApi apiService = linksAddress.retrofitOfService(fragmentActivity);
            if (toggleButton.isChecked()) {
                boolean is_respond = noticeBeanClass.getFollow_accept() > 0;
                // The toggle's state and label are set here, before the server call, and the
                // button and adapter are passed to the helper.
                toggleButton.setChecked(false);
                toggleButton.setText("Request");
                connection_request_action.sendRequestOnServerOnNotification(fragmentActivity,is_respond,noticeBeanClass.getId(), toggleButton, noticeBeanClass,notificationAdapter);
            } else if(action.equalsIgnoreCase("Respond")){
                toggleButton.setChecked(true);
                toggleButton.setText("Respond");
                // The respond branch also receives the child fragment manager and the row's
                // connection_request value.
                connection_request_action.respond_request(null,fragmentActivity, toggleButton, apiService, user_id, noticeBeanClass.getId(), "Respond", noticeBeanClass, notificationAdapter,
                        getChildFragmentManager(),noticeBeanClass.getConnection_request());
            }else if(action.equalsIgnoreCase("Connect")){
                toggleButton.setChecked(true);
                toggleButton.setText("Connect");
                connection_request_action.connect_request(null,fragmentActivity, toggleButton, apiService, user_id, noticeBeanClass.getId(), "Connect", noticeBeanClass, notificationAdapter);
            }else {
                toggleButton.setChecked(true);
                toggleButton.setText("Send");
                connection_request_action.delete_request(fragmentActivity, toggleButton, apiService, user_id, noticeBeanClass.getId(), noticeBeanClass, notificationAdapter);
            }
        });
    }

}
