/*
 * Shows the signed-in user's pending connection requests as a list that loads seven at a time, and
 * a pull-to-refresh starts it over from the first page. NoPaginate's load-more callback and the
 * refresh listener both call getAllPendingRequest with offset count * 7. Its response callback
 * appends rows to arraylist, which notificationAdapter draws. The callbacks share four fields:
 * count names the next page, previous lets a failure step count back, refresh marks the answer
 * that must first clear the list, and refreshes drops answers that belong to an older list. Taps
 * on a row's toggle or profile go to connection_request_action or the parent Dashbord.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class pendingRequest extends Fragment {

    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private ArrayList<noticeBeanClass> arraylist;
    private notificationAdapter notificationAdapter;
    private PullToRefreshView pullToRefreshView;
    private Handler handler;
    private TextView text_know;
    private int user_id;
    private NoPaginate noPaginate;
    /**
     * count is the index of the next page to ask for (offset count * 7). previous holds count's
     * value from just before the latest load-more, so onFailure can tell whether count was
     * advanced for the page that failed.
     */
    private int count, previous;
    private LinearLayout round_linear;
    /**
     * Set when a refresh request is sent. The accepted answer to it clears arraylist, resets count
     * and clears this flag.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes = 0;

    // this activity
    private FragmentActivity fragmentActivity;

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity. The activity is kept
        // for network checks, toasts and the Retrofit service used later inside callbacks.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    public pendingRequest() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        frameLayout = (FrameLayout) inflater.inflate(R.layout.block_person, container, false);
        recyclerView = frameLayout.findViewById(R.id.recycler);

        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        text_know = frameLayout.findViewById(R.id.text_known);
        arraylist = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        notificationAdapter = new notificationAdapter(arraylist);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(notificationAdapter);
        // Main-looper handler, used only to end the refresh animation after a delay.
        handler = new Handler(fragmentActivity.getMainLooper());
        round_linear = frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = frameLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
        text_know.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        user_id = linksAddress.getUser_id(fragmentActivity);
        // noPaginate is built here, and the refresh listener and the request callbacks set up
        // below all call it.
        paginationListener();
        setNotificationAdapterListener();
        setNotificationToggleListener();
        setRefreshListener();
        return frameLayout;
    }

    private void setRefreshListener() {

        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo network = linksAddress.networkInfo(fragmentActivity);
                if (network != null && network.isConnected()) {
                    // Starting over: page 0 is asked for at offset 0, and raising refreshes marks
                    // every answer still in flight from before as stale.
                    count = 0;
                    refreshes++;
                    getAllPendingRequest(count * 7);
                    // The answer to this request sees refresh true, so it replaces the list
                    // instead of appending to it.
                    refresh = true;
                    // Re-arms pagination, since an earlier empty page may have set no-more-items,
                    // and clears the error and loading rows left from the old list.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                } else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }

                // On either branch the refresh animation is stopped after 5000 ms, so a slow
                // request does not leave it spinning.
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
        noPaginate = NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                noPaginate.showLoading(true);
                // Keeps the page number from before the advance, for onFailure's step-back check.
                previous = count;
                NetworkInfo network = linksAddress.networkInfo(fragmentActivity);
                if (network != null && network.isConnected()) {
                    getAllPendingRequest(count * 7);
                    noPaginate.showError(false);
                    // count advances as soon as the request is sent. For example, count 2 asks for
                    // offset 14 and leaves count at 3, ready for offset 21.
                    count++;
                } else {
                    // Offline: the error row shows and no request is queued. count is not
                    // advanced, so the next try asks for the same page.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                    round_linear.setVisibility(View.GONE);
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                }
            }
        }).setLoadingTriggerThreshold(3).setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    private void getAllPendingRequest(final int offset) {
        // Snapshot of refreshes when the request is made. The callbacks compare it with the
        // current value to detect a refresh that happened since.
        final int refreshed = refreshes;

        // The thread only builds and enqueues the call. The answer comes back through Retrofit's
        // callbacks, not on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> parameter = new HashMap<>();
                parameter.put("fetch_all_pending_request_user_id", String.valueOf(user_id));
                parameter.put("offset", String.valueOf(offset));

                serviceApi serviceApi = linksAddress.retrofitOfService(fragmentActivity);
                Call<List<noticeBeanClass>> listCall = serviceApi.get_All_Pending_Request(parameter);
                listCall.enqueue(new Callback<List<noticeBeanClass>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<noticeBeanClass>> call, @NonNull Response<List<noticeBeanClass>> response) {
                        // The answer belongs to a list that has since been refreshed, and its rows
                        // would mix into the new list.
                        if (refreshed != refreshes)
                            return;


                        if (response.isSuccessful() && response.body() != null) {
                            if (refresh) {
                                refresh = false;
                                pullToRefreshView.setRefreshing(false);
                                // The refresh fetched page 0, so the next load-more asks for
                                // offset 7.
                                count = 1;
                                // Raised again so that answers to load-mores queued while this
                                // refresh was loading no longer match and are dropped.
                                refreshes++;
                                arraylist.clear();
                            }

                            round_linear.setVisibility(View.GONE);

                            // An empty page means the server has nothing past this offset, and
                            // no-more-items tells NoPaginate to stop asking.
                            if (response.body().isEmpty()) {
                                noPaginate.setNoMoreItems(true);
                                notificationAdapter.notifyDataSetChanged();
                            } else {
                                arraylist.addAll(response.body());
                                notificationAdapter.notifyDataSetChanged();
                                noPaginate.showLoading(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<noticeBeanClass>> call, @NonNull Throwable t) {
                        if (refreshed != refreshes)
                            return;
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        // Also ends the pull-to-refresh animation when the request that failed was
                        // a refresh.
                        pullToRefreshView.setRefreshing(false);

                        // step back so the failed page is requested again
                        if (previous < count) {
                            // Example: a load-more set previous to 2 and count to 3; on failure
                            // count goes back to 2, and the retry asks for offset 14 again. After
                            // a refresh count is 0, so it is left alone.
                            count--;
                        }
                    }
                });

            }
        }).start();
    }

    private void setNotificationToggleListener() {

        notificationAdapter.setToggleListener(new notificationAdapter.clickToggle() {
            @Override
            public void clickToggleToSetRequest(noticeBeanClass nbc, ToggleButton toggleButton, String connection_request) {

                final serviceApi serviceApi = linksAddress.retrofitOfService(fragmentActivity);

                // Checked means this tap turned the button on. It is set back to an unchecked
                // "Request", and the helper gets request_send true when getFollow_accept() is
                // above zero.
                if (toggleButton.isChecked()) {
                    boolean request_send = nbc.getFollow_accept() > 0;

                    toggleButton.setChecked(false);
                    toggleButton.setText("Request");
                    connection_request_action.sendRequestOnServerOnNotification(fragmentActivity, request_send, nbc.getId(), toggleButton, nbc, notificationAdapter);
                } else {

                    // Unchecked: the label passed in decides the action, matched without regard to
                    // case. Each branch restores the checked state and its label before passing
                    // the button, the row and the adapter to connection_request_action. Any other
                    // label goes to delete_request.
                    if (connection_request.equalsIgnoreCase("Respond")) {
                        toggleButton.setChecked(true);
                        toggleButton.setText("Respond");
                        connection_request_action.respond_request(null, fragmentActivity, toggleButton, serviceApi, user_id, nbc.getId(), "Respond", nbc, notificationAdapter, getChildFragmentManager(), nbc.getConnection_request());
                    } else if (connection_request.equalsIgnoreCase("Connect")) {
                        toggleButton.setChecked(true);
                        toggleButton.setText("Connect");
                        connection_request_action.connect_request(null, fragmentActivity, toggleButton, serviceApi, user_id, nbc.getId(), "Connect", nbc, notificationAdapter);
                    }
                    else {
                        toggleButton.setChecked(true);
                        toggleButton.setText("Send");
                        connection_request_action.delete_request(fragmentActivity, toggleButton, serviceApi, user_id, nbc.getId(), nbc, notificationAdapter);
                    }
                }

            }
        });
    }

    private void setNotificationAdapterListener() {
        // Profile taps go to the parent fragment, so this fragment must be hosted as a child of
        // Dashbord.
        notificationAdapter.setListener(new notificationAdapter.Listener() {
            @Override
            public void openProfile(noticeBeanClass nbc) {
                ((Dashbord) getParentFragment()).openProfile(nbc.getId(), nbc.getUsername(), nbc.getName());
            }
        });
    }
}
