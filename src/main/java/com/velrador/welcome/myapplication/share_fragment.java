/*
 * Shows a paged list of users who shared one image, with pull-to-refresh and a connection button
 * on each row, inside a parent_of_profile fragment. Both NoPaginate's onLoadMore and the refresh
 * listener call get_likes_on_server with offset count * 7, and its callback appends the page to
 * arrayList, which the adapter displays. The fields count, previous and refresh are shared by
 * these paths. Load-more advances count after sending, and a failure rolls it back. A refresh
 * resets count to 0 and has the response clear the list and set count to 1. Row taps and toggle
 * clicks go to the parent fragment and to connection_request_action.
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

public class share_fragment extends Fragment {

    private FragmentActivity fragmentActivity;
    private LinearLayout linearLayout, round_linear;
    private RecyclerView recyclerView;
    /**
     * count is the number of pages requested, and the next offset is count * 7. previous holds
     * count as it was before the latest load-more, so a failed page can roll count back. image_id
     * stays 0 when no arguments are given.
     */
    private int user_id, count, image_id, previous;
    private notificationAdapter notificationAdapter;
    private serviceApi serviceApi;
    private PullToRefreshView pullToRefreshView;
    /**
     * Set when a pull-to-refresh request is sent, so that the next successful response clears the
     * old rows before adding its page.
     */
    private boolean refresh;
    private parent_of_profile parent_of_profile;
    private Handler handler;
    private ImageView goBack;
    private ArrayList<noticeBeanClass> arrayList;
    private NoPaginate noPaginate;
    /** The page request last sent; a newer one (a refresh during a load-more) cancels it. */
    private Call<List<noticeBeanClass>> listCall;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws. The activity serves as the
        // Context for network checks, toasts and the API client.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_share_fragment, container, false);
        arrayList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            image_id = bundle.getInt("image_id");
        }
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        user_id = linksAddress.getUser_id(fragmentActivity);
        recyclerView = linearLayout.findViewById(R.id.recycler);
        notificationAdapter = new notificationAdapter(arrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        goBack = linearLayout.findViewById(R.id.goBack);
        pullToRefreshView = linearLayout.findViewById(R.id.pullToRefresh);
        recyclerView.setAdapter(notificationAdapter);
        // The parent is cast without a type check, so this fragment must be nested in a
        // parent_of_profile for profile taps to work.
        parent_of_profile = (parent_of_profile) getParentFragment();
        handler = new Handler(fragmentActivity.getMainLooper());
        notificationAdapter.setUserId(user_id);
        notificationAdapter.likes_text();
        // No request is sent here. Rows arrive only through NoPaginate's onLoadMore or a
        // pull-to-refresh.
        setNotificationToggleListener();
        setNotificationAdapterListener();
        pullToRefresh();
        paginationListener();
        round_to_round();
        goBack_listener();
        return linearLayout;
    }

    private void goBack_listener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is looked up again on each click, and the null check makes the click
                // do nothing when there is no parent fragment.
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if (parent_of_profile != null)
                    parent_of_profile.getBackLayout();
            }
        });
    }

    private void round_to_round() {
        // round_linear is the spinner block, hidden by the first response, by any failure, or by
        // an offline load-more.
        round_linear = linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = linearLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
    }

    private void pullToRefresh() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        // A refresh restarts from the first page, at offset 0 * 7 = 0. The
                        // pagination flags are reset so loading can continue past an earlier empty
                        // page or error.
                        count = 0;
                        get_likes_on_server(count * 7);
                        // Setting this after enqueue still works, because Retrofit delivers the
                        // callback later on the main thread, after this handler has returned.
                        refresh = true;
                        noPaginate.setNoMoreItems(false);
                        noPaginate.showLoading(false);
                        noPaginate.showError(false);
                    } else {
                        pullToRefreshView.setRefreshing(false);
                    }
                } else {
                    pullToRefreshView.setRefreshing(false);
                }
                // Whatever the outcome, the refresh indicator is stopped after 5000 ms, which
                // covers a request that never answers. The earlier setRefreshing(false) calls stop
                // it at once when offline.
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
                        // Example: the first load-more has count 0, sends offset 0 and leaves
                        // count at 1. The next one sets previous to 1, sends offset 7 and leaves
                        // count at 2.
                        noPaginate.showLoading(true);
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        previous = count;
                        if (networkInfo != null) {
                            if (networkInfo.isConnected()) {
                                get_likes_on_server(count * 7);
                                noPaginate.showError(false);
                                // count advances as soon as the request is sent, before any
                                // answer, and onFailure undoes the advance.
                                ++count;
                            } else {
                                // When offline, nothing is sent and count stays the same, so the
                                // next trigger asks for the same offset again.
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

    private void get_likes_on_server(int offset) {
        Map<String, String> map = new HashMap<>();
        map.put("fetch_shared_data_from_image_id", String.valueOf(image_id));
        map.put("user_id", String.valueOf(user_id));
        map.put("offset", String.valueOf(offset));
        // Any newer request cancels the one in flight, whichever path sent it. If a load-more
        // replaces a refresh, refresh is still true, so the load-more's response is the one that
        // clears the list and sets count to 1.
        if (listCall != null) listCall.cancel();
        listCall = serviceApi.fetch_likes_data(map);
        listCall.enqueue(new Callback<List<noticeBeanClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    round_linear.setVisibility(View.GONE);
                    if (refresh) {
                        refresh = false;
                        pullToRefreshView.setRefreshing(false);
                        // After a refresh only page 0 is loaded, so count becomes 1 and the next
                        // load-more asks for offset 7.
                        count = 1;
                        arrayList.clear();
                    }
                    // An empty page tells NoPaginate there are no more items, until a refresh
                    // resets that. notifyDataSetChanged still runs so that a list a refresh has
                    // just cleared is redrawn.
                    if (response.body().isEmpty()) {
                        noPaginate.setNoMoreItems(true);
                        notificationAdapter.notifyDataSetChanged();
                    } else {
                        arrayList.addAll(response.body());
                        notificationAdapter.notifyDataSetChanged();
                        noPaginate.showLoading(false);
                    }
                } else onFailure(call, new IOException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                // A request replaced by a newer one is dropped: its page would mix into the newer
                // list.
                if (call.isCanceled()) return;
                noPaginate.showError(true);
                noPaginate.showLoading(false);
                round_linear.setVisibility(View.GONE);
                pullToRefreshView.setRefreshing(false);
                // Only a count that a load-more advanced is rolled back. With previous 1 and count
                // 2, count returns to 1 and the retry asks for offset 7 again. A failed refresh
                // leaves count at 0, which is never above previous, so nothing is undone.
                if (previous < count) {
                    --count;
                }
            }
        });
    }

    private void setNotificationAdapterListener() {
        notificationAdapter.setListener(new notificationAdapter.Listener() {
            @Override
            public void openProfile(noticeBeanClass noticeBeanClass) {
                // A row tap opens that user's profile in the parent, using the row's id, username
                // and name.
                parent_of_profile.loadProfile(noticeBeanClass.getId(), noticeBeanClass.getUsername(), noticeBeanClass.getName());
            }
        });
    }

    private void setNotificationToggleListener() {
        notificationAdapter.setToggleListener(new notificationAdapter.clickToggle() {
            @Override
            public void clickToggleToSetRequest(noticeBeanClass noticeBeanClass, ToggleButton setRequest, String requestText) {
                // A checked button is unchecked and relabelled Request before the request is
                // handed off. from_request_follow is true when getFollow_accept() is above 0.
                if (setRequest.isChecked()) {
                    boolean from_request_follow = noticeBeanClass.getFollow_accept() > 0;
                    setRequest.setChecked(false);
                    setRequest.setText("Request");
                    connection_request_action.sendRequestOnServerOnNotification(fragmentActivity, from_request_follow, noticeBeanClass.getId(), setRequest, noticeBeanClass, notificationAdapter);
                } else {
                    // An unchecked button is dispatched on the label passed in, compared ignoring
                    // case: Respond, Connect, or anything else, which goes to delete_request and
                    // shows Send. Each branch checks and relabels the button first, then passes it
                    // with the row and the adapter to connection_request_action.
                    if (requestText.equalsIgnoreCase("Respond")) {
                        setRequest.setChecked(true);
                        setRequest.setText("Respond");
                        connection_request_action.respond_request(null, fragmentActivity, setRequest, serviceApi, user_id, noticeBeanClass.getId(), "Respond", noticeBeanClass, notificationAdapter, getChildFragmentManager(), noticeBeanClass.getConnection_request());
                    } else if (requestText.equalsIgnoreCase("Connect")) {
                        setRequest.setChecked(true);
                        setRequest.setText("Connect");
                        connection_request_action.connect_request(null, fragmentActivity, setRequest, serviceApi, user_id, noticeBeanClass.getId(), "Connect", noticeBeanClass, notificationAdapter);
                    } else {
                        setRequest.setChecked(true);
                        setRequest.setText("Send");
                        connection_request_action.delete_request(fragmentActivity, setRequest, serviceApi, user_id, noticeBeanClass.getId(), noticeBeanClass, notificationAdapter);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // noPaginate is built in onCreateView, so this relies on the view having been created.
        noPaginate.unbind();
        super.onDestroy();
    }
}
