/*
 * Shows a paged list of users who liked one comment or reply, and opens a user's profile in the
 * parent_of_profile fragment on tap. NoPaginate's onLoadMore calls
 * fetch_comment_likes_data_from_server with offset count * 7, and its callback appends the page of
 * login rows to arrayList and updates the adapter. count and previous are shared by the load-more
 * path and the failure callback, so a failed page is requested again. There is no refresh: the
 * list only grows until an empty page ends it.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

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

public class showCommentLikes extends Fragment{

    protected ArrayList<login> arrayList;
    private LinearLayout round_linear;
    private ImageView goBack;
    private String type;
    /**
     * count is the number of pages requested, and the next offset is count * 7. previous is count
     * as it was before the latest load-more and is used to roll back on failure.
     */
    private int count, previous,comment_id;
    private listAdapter listAdapter;
    private serviceApi serviceApi;
    private parent_of_profile parent_of_profile;
    private FragmentActivity fragmentActivity;
    private NoPaginate noPaginate;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arrayList = new ArrayList<>();
        // The API client is built from retrofitOfCache each time the view is created.
        serviceApi = new retrofitOfCache(fragmentActivity).getRetrofit().create(serviceApi.class);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.show_comment_likes, container, false);
        RecyclerView recyclerView = linearLayout.findViewById(R.id.recycler);
        // The parent must be a parent_of_profile, because back presses and row taps call it
        // without a null check.
        parent_of_profile  = (parent_of_profile) getParentFragment();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        goBack = linearLayout.findViewById(R.id.goBack);
        listAdapter = new listAdapter(recyclerView, arrayList);
        recyclerView.setAdapter(listAdapter);
        round_linear = linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = linearLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
        // Fixed size lets RecyclerView skip measuring itself again when its content changes.
        recyclerView.setHasFixedSize(true);
        listAdapterListener();
        pressBack();
        Bundle bundle = getArguments();
        // Arguments are required here. comment_or_reply_id picks the item, and the string under
        // "unknown", which defaults to empty, chooses between comment and reply.
        comment_id = bundle.getInt("comment_or_reply_id");
        type = bundle.getString("unknown","");
        // Pagination is set up after comment_id and type are read, because the requests it
        // triggers use them.
        paginationListener(recyclerView);
        return linearLayout;
    }

    private void pressBack() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 parent_of_profile.getBackLayout();
            }
        });
    }

    private void listAdapterListener(){
        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int id, String username, String name, String profile_pic) {
                parent_of_profile.loadProfile(id, username, name);
            }
        });
    }

    private void paginationListener(RecyclerView recyclerView) {
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        // Example: the first load-more sends offset 0 and leaves count at 1. The
                        // next sets previous to 1, sends offset 7 and leaves count at 2.
                        previous = count;
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null) {
                            if (networkInfo.isConnected()) {
                                fetch_comment_likes_data_from_server(count * 7);
                                noPaginate.showError(false);
                                ++count;
                            } else {
                                // When offline, nothing is sent and count is unchanged, so the
                                // next trigger retries the same offset.
                                noPaginate.showError(true);
                                noPaginate.showLoading(false);
                                round_linear.setVisibility(View.GONE);
                                Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                            }
                        } else {
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
                            Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                        }
                    }
                })
                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    private void fetch_comment_likes_data_from_server(final int offset) {
        // The map is built and the call is enqueued on a new thread. enqueue is itself
        // asynchronous, and Retrofit delivers the callback on the main thread, where the views are
        // changed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map =  new HashMap<>();
                // A type equal to "comment", ignoring case, selects the comment key. Null, empty
                // or any other value selects the reply key. Either way the id sent is comment_id.
                if (type != null && type.equalsIgnoreCase("comment"))
                    map.put("fetch_comment_likes_data_from_server", String.valueOf(comment_id));
                else
                    map.put("fetch_reply_likes_data_from_server", String.valueOf(comment_id));

                map.put("offset", String.valueOf(offset));
                // No earlier call is cancelled, so each page's response is handled whenever it
                // arrives and is appended in arrival order.
                serviceApi.fetch_comment_likes_data_from_server(map).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if (response.isSuccessful() && response.body() != null){
                            round_linear.setVisibility(View.GONE);
                            // An empty page ends pagination. A non-empty one is appended after the
                            // rows already shown.
                            if (response.body().isEmpty()){
                                noPaginate.setNoMoreItems(true);
                                listAdapter.notifyDataSetChanged();
                            }else {
                                arrayList.addAll(response.body());
                                listAdapter.notifyDataSetChanged();
                                noPaginate.showLoading(false);
                            }
                        }else{
                            // An unsuccessful response is logged and handled as a failure: the
                            // error shows and count is rolled back.
                            Log.i("server_side_error", response+"");
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        noPaginate.showError(true);
                        round_linear.setVisibility(View.GONE);
                        noPaginate.showLoading(false);
                        // Undoes the advance made by onLoadMore. previous 1 and count 2 give count
                        // 1 again, so the next try asks for offset 7 again.
                        if (previous < count) {
                            --count;
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
