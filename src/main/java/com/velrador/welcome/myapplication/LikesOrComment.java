/*
 * Shows a paged list of users for one image, fetched from the server, and lets the user open a
 * profile or act on a connection toggle from each row. Pages of seven come from
 * serviceApi.fetch_likes_data at offset 7*count and are appended to arrayList, which
 * notificationAdapter displays. NoPaginate's load-more callback and pull-to-refresh are the only
 * callers of get_likes_on_server. They share count, previous, refresh and listCall: a refresh sets
 * refresh so the next successful response clears the list first, and a failed load-more rolls
 * count back so the same page is asked for again.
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

@SuppressWarnings("ALL")
public class LikesOrComment extends Fragment {
    private LinearLayout linearLayout;
    private LinearLayout round_linear;
    private serviceApi serviceApi;
    /**
     * count is the number of pages requested so far, so the next offset is 7*count. previous holds
     * count as it was when a load-more started, so onFailure can tell whether count was advanced
     * and undo it.
     */
    private int user_id,image_id,count,previous;
    /**
     * Set by a refresh; the next successful response clears arrayList before appending, resets
     * count to 1 and clears the flag.
     */
    private boolean refresh;
    private ImageView goBack;
    private RecyclerView recyclerView;
    private ArrayList<noticeBeanClass> arrayList;
    private notificationAdapter notificationAdapter;
    private parent_of_profile parent_of_profile;

    private NoPaginate noPaginate;
    /** The page request last sent; a newer one (a refresh during a load-more) cancels it. */
    private Call<List<noticeBeanClass>> listCall;
    private PullToRefreshView pullToRefreshView;
    private  Handler handler;
    private FragmentActivity fragmentActivity;
    public LikesOrComment() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; it is stored for the network,
        // toast and Retrofit helpers used later.
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout=(LinearLayout)inflater.inflate(R.layout.fragment_likes_or_comment, container,false);


        arrayList=new ArrayList<>();
        Bundle bundle=getArguments();
        // Without arguments image_id stays 0 and is still sent in every request.
        if(bundle!=null)
            image_id=bundle.getInt("image_id");
        serviceApi= linksAddress.retrofitOfService(fragmentActivity);
        user_id= linksAddress.getUser_id(fragmentActivity);
        goBack=linearLayout.findViewById(R.id.goBack);
         recyclerView=linearLayout.findViewById(R.id.recycler);
        notificationAdapter=new notificationAdapter(arrayList);


        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(layoutManager);
        pullToRefreshView=linearLayout.findViewById(R.id.pullToRefresh);
        recyclerView.setAdapter(notificationAdapter);
        // The parent fragment must be a parent_of_profile; it receives back presses and profile
        // opens from this list.
        parent_of_profile=(parent_of_profile) getParentFragment();
        // Posts to the main thread; used only to stop the refresh indicator after a delay.
        handler=new Handler(fragmentActivity.getMainLooper());
        notificationAdapter.setUserId(user_id);
        notificationAdapter.likes_text();

        setNotificationToggleListener();
        setNotificationAdapterListener();
        pullToRefresh();
        goBack_listener();
        // No page is requested directly in this method; the first request comes from the load-more
        // listener built here, or from a refresh.
        paginationListener();
        round_to_round();
        return linearLayout;
    }
    private void goBack_listener(){
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(getParentFragment()!=null){
                        parent_of_profile.getBackLayout();
                    }
            }
        });
    }

    /**
     * round_linear is the first-load overlay with a spinning wheel; it is hidden on the first
     * response or on any failure.
     */
    private void round_to_round(){
        round_linear=linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner=linearLayout.findViewById(R.id.pw_spinner);

        pw_spinner.spin();

    }
        private void paginationListener(){
              noPaginate=NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {


                    noPaginate.showLoading(true);
                    // Records count before it is advanced, so a failed request can step it back.
                    previous=count;
                    NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {

                   // Page size is seven: count 0 asks for offset 0, count 1 for offset 7, count 2
                   // for offset 14. count is advanced right after queueing, before the response
                   // arrives.
                   get_likes_on_server(7*count);

                   noPaginate.showError(false);

                   count++;

                    }
                    else{
                        // Offline: count is left as it was, so the next load-more retries the same
                        // offset.
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        Toasty.error(fragmentActivity,"No internet connection",Toast.LENGTH_LONG,true).show();
                    }
                }
            }).setLoadingTriggerThreshold(3).setCustomErrorItem(new errorShowingClass())
                      .setCustomLoadingItem(new CustomLoadingListItemCreator())
                      .build();

        }

    private void pullToRefresh(){
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {

                    // The refresh asks for offset 0; its response sets count to 1 so the following
                    // load-more asks for offset 7.
                    count=0;
                    get_likes_on_server(0);

                    refresh=true;
                    // Re-enables paging in case an earlier empty page had marked the end of the
                    // list.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                }
                else {
                    pullToRefreshView.setRefreshing(false);
                }
                // Stops the refresh indicator after 5000 ms even if no response ever arrives; the
                // offline branch has already stopped it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                },5000);
            }
        });
    }


    private void get_likes_on_server(int offset){
      Map<String, String> map_likes = new HashMap<>();
      map_likes.put("fetch_likes_data_image_id", String.valueOf(image_id));
      map_likes.put("user_id", String.valueOf(user_id));
      map_likes.put("offset",String.valueOf(offset));
      // A pending request (for example a load-more still running when a refresh starts) is
      // cancelled; its onFailure then returns early.
      if (listCall != null) listCall.cancel();
      listCall = serviceApi.fetch_likes_data(map_likes);
      listCall.enqueue(new Callback<List<noticeBeanClass>>() {
          @Override
          public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
              // A non-2xx reply or a null body goes through onFailure with an IOException naming
              // the HTTP code, so every error is handled in one path.
              if (response.isSuccessful() && response.body() != null) {
                round_linear.setVisibility(View.GONE);
                if(refresh){
                    refresh=false;
                    count=1;
                    pullToRefreshView.setRefreshing(false);
                    arrayList.clear();
                }
                          // An empty page marks the end of the list. After a refresh this leaves
                          // the list cleared and shown empty.
                          if(response.body().isEmpty()){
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
              // A request replaced by a newer one is dropped: its page would mix into the newer list.
              if (call.isCanceled()) return;

              noPaginate.showError(true);
              noPaginate.showLoading(false);
              round_linear.setVisibility(View.GONE);
              pullToRefreshView.setRefreshing(false);
              // Undoes the count++ from the failed load-more. Example: count was 2, the request
              // for offset 14 made it 3; the failure brings it back to 2 so the next attempt asks
              // for 14 again.
              if(previous<count){
                  count=count-1;
              }

          }
      });

  }

    private void setNotificationAdapterListener(){
        notificationAdapter.setListener(new notificationAdapter.Listener() {
            @Override
            public void openProfile(noticeBeanClass noticeBeanClass) {
                   // Opening a profile is delegated to the parent, passing the row's id, username
                   // and name.
                   parent_of_profile.loadProfile(noticeBeanClass.getId(),noticeBeanClass.getUsername(),noticeBeanClass.getName());
            }

        });
    }

    private void setNotificationToggleListener(){

            notificationAdapter.setToggleListener(new notificationAdapter.clickToggle() {
                @Override
                public void clickToggleToSetRequest(final noticeBeanClass noticeBeanClass, ToggleButton view, String requestText) {
                    // A checked toggle is reset to unchecked "Request" before the request is sent.
                    // accept_model is true when getFollow_accept is above 0.
                    if(view.isChecked()){
                        boolean accept_model = noticeBeanClass.getFollow_accept() > 0;
                        view.setChecked(false);
                        view.setText("Request");

                            connection_request_action.sendRequestOnServerOnNotification(fragmentActivity,accept_model,noticeBeanClass.getId(),view,noticeBeanClass,notificationAdapter);
                    }
                    else{
                        // Otherwise requestText picks the action, compared case-insensitively. Any
                        // label other than Respond or Connect deletes the request.
                        if(requestText.equalsIgnoreCase("Respond")){
                            view.setChecked(true);
                            view.setText("Respond");
                            connection_request_action.respond_request(null,fragmentActivity,view, serviceApi,user_id,noticeBeanClass.getId(),"Respond", noticeBeanClass,notificationAdapter,getChildFragmentManager(),noticeBeanClass.getConnection_request());

                        }
                        else if(requestText.equalsIgnoreCase("Connect")){
                            view.setChecked(true);
                            view.setText("Connect");


                            connection_request_action.connect_request(null,fragmentActivity,view,serviceApi,user_id,noticeBeanClass.getId(),"Connect",noticeBeanClass,notificationAdapter);

                        }
                        else{
                            view.setChecked(true);
                            view.setText("Send");
                            connection_request_action.delete_request(fragmentActivity,view,serviceApi,user_id,noticeBeanClass.getId(),noticeBeanClass,notificationAdapter);


                        }


                    }
                }
            });

    }

}
