/*
 * Shows a paged list of login rows fetched from the server for the user id stored in preferences,
 * seven rows per request through serviceApi. onCreateView wires up the adapter, the
 * pull-to-refresh listener, the star dialog and the NoPaginate pager. Every page request and every
 * refresh goes through load_save_profile_data_on_recyclerView, whose answer either appends to
 * arrayList or replaces it. count, previous, refresh and refreshes are shared by these paths and
 * decide which offset is asked for next and which answers are kept. sendStarWithMap and the two
 * set_*_star methods are public and act on the row whose star was touched last.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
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

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class savedProfileLoved extends Fragment {
    private FragmentActivity fragmentActivity;
    private ArrayList<login> arrayList;
    private RecyclerView recyclerView;
    private listAdapter listAdapter;
    private parent_of_profile parent_of_profile;
    private serviceApi serviceApi;
    /**
     * Number of pages asked for so far. The next page starts at offset count * 7, and a failed
     * request lowers the count again.
     */
    private int  count;
    private Handler handler;
    private LinearLayout round_linear;
    private NoPaginate noPaginate;
    /**
     * Value of count just before the latest load-more call. onFailure compares against it so that
     * it undoes only that call's increment.
     */
    private int previous;
    private PullToRefreshView refreshContainer;
    private int user_id;
    private ImageView goBack;
    private LinearLayout linearLayout;
    /**
     * Row whose star was touched last. It is set only in OnTouchAStar, so set_checked_star,
     * set_unchecked_star and sendStarWithMap need a star touch first.
     */
    private login listAdapterLogin;
    /**
     * True from a refresh request until its successful answer, which then clears the list before
     * adding rows.
     */
    private boolean refresh;
    // Raised by each refresh and again by its answer. A page answer asked for before the latest
    // refresh, or while it was still loading, is stale and is dropped.
    private int refreshes = 0;
    public savedProfileLoved() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be a FragmentActivity. The activity is kept for preferences,
        // network checks and toasts.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);

        // This is -1 when nothing is stored under the key, and the value is sent as it is in every
        // request.
        user_id  = sharedPreferences.getInt("SpecialId",-1);


        // The cast means this fragment must sit inside a parent_of_profile, which handles go-back
        // and row taps.
        parent_of_profile = (parent_of_profile) getParentFragment();

        serviceApi = new retrofitOfCache(fragmentActivity).getRetrofit().create(serviceApi.class);

        // Main-looper handler, used only to stop the refresh spinner after a delay.
        handler = new Handler(fragmentActivity.getMainLooper());

        arrayList = new ArrayList<>();
        count = 0;

        linearLayout = (LinearLayout) inflater.inflate(R.layout.saved_profile_loved, container, false);

        recyclerView = linearLayout.findViewById(R.id.recycler);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(fragmentActivity);

        recyclerView.setLayoutManager(layoutManager);

        goBack = linearLayout.findViewById(R.id.goBack);

        refreshContainer = linearLayout.findViewById(R.id.refreshContainer);

        // The adapter holds this same arrayList, so clearing it or adding to it, followed by
        // notifyDataSetChanged, changes the rows shown.
        listAdapter = new listAdapter(recyclerView,arrayList);

        recyclerView.setAdapter(listAdapter);

        listAdapter.setSaved_profile_loved();

        refreshContainerListener();

        pressGoBack();

        attachListAdapterListener();

        // No page is loaded directly here. count starts at 0, so the first load-more call asks for
        // offset 0.
        paginationListener();

        // Starts the full-screen spinner. It is hidden again by the first non-null answer, by a
        // failure or by a missing connection.
        round_to_round();

        return linearLayout;
    }

    private void  round_to_round() {
        round_linear = linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = linearLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
    }


    @Override
    public void onDestroy() {
        // noPaginate is built in onCreateView, so this needs a view to have been created.
        noPaginate.unbind();
        super.onDestroy();
    }

    private void paginationListener() {
        noPaginate = NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                noPaginate.showLoading(true);
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                // Saved so that onFailure can undo the increment below. Example: count 1 gives
                // previous 1 and offset 7, then count becomes 2; if that request fails, count goes
                // back to 1 and the next try asks for offset 7 again.
                previous = count;
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Seven rows per page, so page n starts at n * 7.
                    load_save_profile_data_on_recyclerView(count * 7);
                    noPaginate.showError(false);
                    // Raised as soon as the request is queued, before any answer, so another
                    // load-more in the meantime asks for the next offset.
                    count++;

                } else {
                    // Offline: count is left as it was, so the next load-more asks for the same
                    // offset.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                    round_linear.setVisibility(View.GONE);
                    Toasty.error(fragmentActivity, "No internet connection",Toast.LENGTH_LONG,true).show();
                }


            }
        }).setLoadingTriggerThreshold(3).setCustomErrorItem(new errorShowingClass()).setCustomLoadingItem(new CustomLoadingListItemCreator()).build();

    }


    private void refreshContainerListener() {
        refreshContainer.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {



                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Restarts from the first page. The request below captures the raised
                    // refreshes value, so answers to page requests sent before this pull are
                    // dropped.
                    count  = 0;
                    refreshes++;
                    load_save_profile_data_on_recyclerView(count * 7);
                    // the next successful response replaces the list instead of appending
                    refresh = true;
                    // Turns paging back on in case an earlier empty page had set no more items.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                } else {
                    // Offline: stops the spinner at once and keeps the current rows.
                    refreshContainer.setRefreshing(false);
                }


                // Stops the pull spinner after 5 s whatever happens. A successful response with a
                // null body never stops it otherwise.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        refreshContainer.setRefreshing(false);
                    }
                }, 5000L);

            }
        });
    }

    private void attachListAdapterListener() {
        listAdapter.setDialogStar(new listAdapter.OpenDialogStar() {
            @Override
            public void OnTouchAStar(int position, login object, boolean checked) {
                // Opens the Feedback dialog for the touched row. checked chooses the delete
                // layout; otherwise the row is shown as starred at once and the dialog gets its
                // current sub_title.
                Feedback feedback = new Feedback();

                feedback.show(getChildFragmentManager(), "feedback");
                 feedback.setCancelable(false);
                listAdapterLogin = object;

                if (checked) {
                    Bundle bundle = new Bundle();
                    bundle.putString("layout_name", "star_profile_delete");
                    bundle.putInt("layout", R.layout.sub_title_profile);
                    feedback.setArguments(bundle);
                }

                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("layout_name", "star_profile");
                    bundle.putInt("layout", R.layout.sub_title_profile);
                    bundle.putString("sub_title", object.getSub_title());
                    object.setSetCheckedStar(true);
                    listAdapter.notifyDataSetChanged();
                    feedback.setArguments(bundle);
                }
            }
        });


        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int search_id, String username, String name,String profile_pic) {
                // profile_pic is not passed on; the parent gets only the id, username and name.
                parent_of_profile.loadProfile(search_id,username,name);
            }
        });
    }

    private void pressGoBack() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.getBackLayout();
            }
        });
    }

    private void load_save_profile_data_on_recyclerView(final int offset) {
        // Snapshot of refreshes for this request. Either callback drops its answer if a refresh
        // has started or finished since then.
        final int refreshed = refreshes;
        // The thread only builds the map and enqueues the call; the result arrives through the
        // Callback.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> mapToFetch = new HashMap<>();
                // The user id goes under this key and the offset under offset.
                mapToFetch.put("fetch_saved_data_from_profile",String.valueOf(user_id));
                mapToFetch.put("offset",String.valueOf(offset));
                serviceApi.fetch_data_from_server(mapToFetch).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if (refreshed != refreshes)
                            return;
                        // Non-2xx replies are passed to onFailure as an IOException such as "HTTP
                        // 500", so they get the same stale check and undo.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                 round_linear.setVisibility(View.GONE);
                                 // Refresh answer: the list is cleared so the first page replaces
                                 // the old rows. count becomes 1, so the next load-more asks for
                                 // offset 7, and refreshes is raised again.
                                 if (refresh) {
                                     refresh = false;
                                     refreshContainer.setRefreshing(false);
                                     count = 1;
                                     refreshes++;
                                     arrayList.clear();
                                 }
                                // An empty page turns paging off. Right after a refresh, this
                                // leaves the list empty.
                                if (response.body().isEmpty()) {
                                    noPaginate.setNoMoreItems(true);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    arrayList.addAll(response.body());
                                    listAdapter.notifyDataSetChanged();
                                    noPaginate.showLoading(false);
                                }
                            }
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        if (refreshed != refreshes)
                            return;
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        refreshContainer.setRefreshing(false    );
                        // count is lowered only while it is above the value saved before the last
                        // load-more. A failing refresh sets count to 0, which is never above
                        // previous, so count stays at 0.
                        if (previous < count) {
                            count = count - 1;
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Both star setters change only listAdapterLogin and then redraw every row.
     */
    public void set_checked_star() {
        listAdapterLogin.setSetCheckedStar(true);
        listAdapter.notifyDataSetChanged();
    }

    public void set_unchecked_star() {
        listAdapterLogin.setSetCheckedStar(false);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the star map. A successful reply whose rename reads failed, ignoring case and
     * surrounding spaces, is only logged; a network failure does nothing.
     */
    private void sendStarOnServer(final Map<String, String> map) {
         Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_data_on_server(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getRename().trim().equalsIgnoreCase("failed")) {
                                    Log.i("server_side_error","" + response);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        });
         thread.start();
    }


    /**
     * task update sends starOnProfile insert with the feedback and shows that text as the row's
     * sub_title; delete sends starOnProfile delete and clears it. The row changes on screen before
     * the connection check, so it stays changed offline even though nothing is sent. A null or
     * other task changes no row but still sends the two ids when online.
     */
    public void sendStarWithMap(String feedback,String task) {
         Map<String,String> map = new HashMap<>();
         map.put("user_id",String.valueOf(user_id));
         map.put("search_id",String.valueOf(listAdapterLogin.getSearch_id()));
        if (task != null && task.equalsIgnoreCase("update")) {
           map.put("starOnProfile","insert");
           map.put("feedback",feedback);
           listAdapterLogin.setSub_title(feedback);
           listAdapterLogin.setSetCheckedStar(true);
           listAdapter.notifyDataSetChanged();
        }

        else if (task != null && task.equalsIgnoreCase("delete")) {
            map.put("starOnProfile","delete");
            listAdapterLogin.setSub_title("");
            listAdapterLogin.setSetCheckedStar(false);
            listAdapter.notifyDataSetChanged();
        }

        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

        if (networkInfo != null && networkInfo.isConnected()) {

            sendStarOnServer(map);

        }

        else {
            Toasty.error(fragmentActivity,"hello Mrs server check internet connection", Toast.LENGTH_SHORT,true).show();
        }
    }
}
