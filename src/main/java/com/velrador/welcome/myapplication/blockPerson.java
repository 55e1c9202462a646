/*
 * Shows, in a pull-to-refresh list, the users the current user has blocked, and lets each row be
 * unblocked or blocked again. Pages are fetched by getAllBlockUser at offset count * 7, started
 * either by NoPaginate's load-more callback or by a pull-to-refresh, and each answer is appended
 * to arrayList, which listAdapter renders. count, previous, refresh and refreshes are shared
 * between those triggers and the Retrofit callbacks to track the next page, roll back a failed
 * page and drop stale answers. Block and unblock go to the same endpoint, told apart by the map
 * key, and update the tapped row in place.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.comix.overwatch.HiveProgressView;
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

public class blockPerson extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Built in paginationListener and unbound in onDestroy; it shows the loading, error and
     * end-of-list rows.
     */
    private NoPaginate noPaginate;
    private LinearLayout round_linear;
    private PullToRefreshView pullToRefreshView;
    private Handler handler;
    /**
     * Shared with listAdapter; callbacks append pages to it, and a refresh answer clears it first.
     */
    private ArrayList<login> arrayList;
    private FragmentActivity fragmentActivity;
    private serviceApi serviceApi;
    private listAdapter listAdapter;
    private int user_id;
    private Dashbord dashbord;
    /**
     * count is the index of the next page to ask for, so the offset sent is count * 7; previous is
     * count as it stood when the last load-more began, and onFailure uses it to undo the
     * increment.
     */
    private int count, previous;
    /**
     * Set when a refresh request starts and cleared by its answer, which then replaces the list
     * instead of appending to it.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes = 0;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity; it serves as the context for toasts, network
        // checks, the service and the main looper.
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //initilaize view and variable
        final FrameLayout parentView = (FrameLayout) inflater.inflate(R.layout.block_person, container, false);
        recyclerView = parentView.findViewById(R.id.recycler);
        pullToRefreshView = parentView.findViewById(R.id.pullToRefresh);
        TextView text_none = parentView.findViewById(R.id.text_known);
        arrayList = new ArrayList<>();
        // Starting at page zero makes the first load-more ask for offset 0.
        count = 0;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new listAdapter(recyclerView, arrayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);
        // Bound to the main looper so the delayed stop of the refresh spinner runs on the UI
        // thread.
        handler = new Handler(fragmentActivity.getMainLooper());
        // The parent fragment must be a Dashbord; profile taps are forwarded to it.
        dashbord = (Dashbord) getParentFragment();
        listAdapter.setBlockedAdapter();
        round_linear = parentView.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = parentView.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        text_none.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        user_id = linksAddress.getUser_id(fragmentActivity);

        // setRefreshView reads noPaginate only inside its callback, so building noPaginate
        // afterwards in paginationListener is fine.
        setAdapterListener();
        setRefreshView();
        paginationListener();

        return parentView;
    }

    private void paginationListener() {
        //pagination and lazy loading
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        // previous remembers the page index before this attempt, so a failed
                        // answer can step count back.
                        previous = count;
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // count is advanced right away, not on success: with count 2 this asks
                            // for offset 14 and leaves count at 3, and onFailure returns it to 2
                            // so the same page is asked for again.
                            getAllBlockUser(count * 7);
                            noPaginate.showError(false);
                            count++;
                        } else {
                            // Offline, count stays put and the error row is shown, so the next
                            // load-more retries the same offset.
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

    @Override
    public void onDestroy() {
        noPaginate.unbind();
        super.onDestroy();
    }

    private void setRefreshView() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh here
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // A refresh restarts at offset 0 and bumps refreshes, so page answers already
                    // in flight are dropped when they arrive.
                    count = 0;
                    refreshes++;
                    getAllBlockUser(count * 7);
                    // The answer arrives later through the Retrofit callback, so setting refresh
                    // after starting the request still takes effect before the callback reads it.
                    refresh = true;
                    // Clearing the end-of-list state lets paging resume after the refreshed first
                    // page.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                } else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }

                // Whatever the outcome, the spinner is stopped after five seconds, so it does not
                // keep spinning if no answer comes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }

    private void setAdapterListener() {
        //checking blocking method
        listAdapter.setBlockListener(new listAdapter.blockListener() {


            @Override
            public void blockPersonsId(final int person_id, final HiveProgressView hiveProgressView,
                                       final TextView block_label, final RippleView connect_layout) {

                final NetworkInfo networkInfo = linksAddress
                        .networkInfo(fragmentActivity);
                String text_name = block_label.getText().toString().toLowerCase();
                // The label decides the action; the lowercased text is compared ignoring case, so
                // the "UNBLOCK" and "BLOCK" labels set by the callbacks match.
                if (text_name.equalsIgnoreCase("unblock")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // While the request runs, the row shows the spinner, hides its label and
                        // ignores taps; both callbacks restore it.
                        hiveProgressView.setVisibility(View.VISIBLE);
                        connect_layout.setEnabled(false);
                        block_label.setVisibility(View.GONE);
                        unBlockedUser(person_id, hiveProgressView, block_label,
                                connect_layout);
                    } else
                        Toast.makeText(fragmentActivity, "No Internet Connection",
                                Toast.LENGTH_SHORT).show();

                } else if (text_name.equalsIgnoreCase("block")) {

                    // Blocking asks for confirmation first; unblocking does not.
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Block user")
                            .setContentText("Are you sure?")
                            .setConfirmText("Yes,Block it!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // networkInfo was read when the row was tapped, so this check
                                    // reflects connectivity at that moment, not at confirmation.
                                    if (networkInfo != null && networkInfo.isConnected()) {
                                        hiveProgressView.setVisibility(View.VISIBLE);
                                        connect_layout.setEnabled(false);
                                        block_label.setVisibility(View.GONE);
                                        againBlockedUser(person_id, hiveProgressView, block_label, connect_layout);

                                    } else
                                        Toast.makeText(fragmentActivity, "No Internet Connection",
                                                Toast.LENGTH_SHORT).show();

                                }
                            })
                            .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                    // Not cancelable, so the dialog closes only through its two buttons.
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.show();

                }

            }

            @Override
            public void openProfile(int id, String username, String name) {
                dashbord.openProfile(id, username, name);

            }
        });
    }

    //go to again blocked method
    private void againBlockedUser(final int person_id, final HiveProgressView hiveProgressView, final TextView block_label,
                                  final RippleView connect_layout) {


        // The request is enqueued from a new thread, and the UI work happens in the Retrofit
        // callbacks.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // Block and unblock both call block_person; the key holding the user id, this one
                // or unlock_user_with_single_user_id, tells the two apart, and search_id carries
                // the row's person.
                map.put("block_person_with_user_id", String.valueOf(user_id));
                map.put("search_id", String.valueOf(person_id));
                serviceApi.block_person(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success success = response.body();
                            // Shows whatever text the server returns in getRename.
                            Toast.makeText(fragmentActivity, "" + success.getRename(), Toast.LENGTH_SHORT).show();
                            hiveProgressView.setVisibility(View.GONE);
                            connect_layout.setEnabled(true);
                            block_label.setVisibility(View.VISIBLE);
                            // The label flips to UNBLOCK, so the next tap on this row takes the
                            // unblock path.
                            block_label.setText("UNBLOCK");
                        } else onFailure(call, new IOException("HTTP " + response.code()));

                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toast.makeText(fragmentActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        // The row comes back as it was, so the block can be tried again.
                        hiveProgressView.setVisibility(View.GONE);
                        connect_layout.setEnabled(true);
                        block_label.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
        thread.start();

    }


    private void unBlockedUser(final int person_id, final HiveProgressView hiveProgressView, final TextView block_label,
                               final RippleView connect_layout) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("unlock_user_with_single_user_id", String.valueOf(user_id));
                map.put("search_id", String.valueOf(person_id));
                serviceApi.block_person(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            hiveProgressView.setVisibility(View.GONE);
                            block_label.setVisibility(View.VISIBLE);
                            connect_layout.setEnabled(true);
                            // Flipping to BLOCK makes the next tap ask for confirmation and block
                            // again.
                            block_label.setText("BLOCK");
                        } else onFailure(call, new IOException("HTTP " + response.code()));

                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toast.makeText(fragmentActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        // The row comes back as it was, so the unblock can be tried again.
                        hiveProgressView.setVisibility(View.GONE);
                        connect_layout.setEnabled(true);
                        block_label.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
        thread.start();

    }


    private void getAllBlockUser(final int offset) {
        // The value of refreshes when this page is asked for; both callbacks compare it to drop
        // stale answers.
        final int refreshed = refreshes;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_all_block_user_id", String.valueOf(user_id));
                // offset counts rows, not pages, so successive pages start at 0, 7, 14 and so on.
                map.put("offset", String.valueOf(offset));
                serviceApi.getAllBlockPerson(map).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if (refreshed != refreshes)
                            return;
                        if (response.isSuccessful() && response.body() != null) {
                            //if refresh is true than empty the previous arraylist so that non duplication

                            if (refresh) {
                                refresh = false;
                                pullToRefreshView.setRefreshing(false);
                                // The refresh loaded the page at offset 0, so the next load-more
                                // continues at offset 7.
                                count = 1;
                                refreshes++;
                                arrayList.clear();
                            }

                            // The first-load indicator is hidden once any answer or failure
                            // arrives.
                            round_linear.setVisibility(View.GONE);
                            if (response.body().isEmpty()) {
                                // An empty page marks the end of the list, so NoPaginate stops
                                // asking for more.
                                noPaginate.setNoMoreItems(true);
                                listAdapter.notifyDataSetChanged();
                            } else {

                                arrayList.addAll(response.body());
                                listAdapter.notifyDataSetChanged();
                                noPaginate.showLoading(false);
                            }
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        if (refreshed != refreshes)
                            return;
                        // A failure shows NoPaginate's error row and stops all spinners.
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        pullToRefreshView.setRefreshing(false);
                        // Undo the increment made by onLoadMore only when count is past previous;
                        // a failed refresh, which set count to 0 without touching previous, leaves
                        // count alone.
                        if (previous < count) {
                            count--;
                        }
                    }
                });

            }
        });
        thread.start();
    }


}
