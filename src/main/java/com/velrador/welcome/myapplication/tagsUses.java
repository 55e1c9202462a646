/*
 * Lists the hashtags a given user has used, in pages of seven, using the own-tags layout of
 * tagRecyclerViewAdapter. NoPaginate calls onLoadMore as the list nears its end. Each call checks
 * connectivity, requests the next offset through serviceApi.fetch_mentions and advances the page
 * counter. The callback then appends the rows, or rolls the counter back on failure. A spinner in
 * round_to_round shows until the first reply or error, and tapping a tag or the back button is
 * handed to the enclosing parent_of_profile.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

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

public class tagsUses extends Fragment {
    private LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private serviceApi serviceApi;
    private int user_id;
    private ImageView goBack;
    private ArrayList<login> arrayList;
    private tagRecyclerViewAdapter tagRecyclerViewAdapter;
    private NoPaginate noPaginate;
    /**
     * count is the next page index. previous holds count's value from before the latest request,
     * so a failure can undo the increment.
     */
    private int count, previous;
    private LinearLayout round_linear;
    private FragmentActivity fragmentActivity;
    private parent_of_profile parent_of_profile;

    public tagsUses() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundle = getArguments();

        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        if (bundle != null) {
            // A missing key gives -1; with no arguments at all, the id stays 0.
            user_id = bundle.getInt("user_id", -1);
        }
        // The adapter wraps this same list, so rows added to it appear after notifyDataSetChanged.
        arrayList = new ArrayList<>();
        // A new list starts from the first page.
        count = 0;
        linearLayout = (LinearLayout) inflater.inflate(R.layout.tags_uses, container, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        TextView heading = linearLayout.findViewById(R.id.heading);
        goBack = linearLayout.findViewById(R.id.goBack);
        heading.setText(R.string.hash);
        // Looked up once here. The tap and back handlers call it directly, so this fragment must
        // sit inside a parent_of_profile.
        parent_of_profile = (parent_of_profile) getParentFragment();
        recyclerView = linearLayout.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(linearLayoutManager);
        tagRecyclerViewAdapter = new tagRecyclerViewAdapter(arrayList);
        // Selects the own-tags layout, which prefixes each name with "#".
        tagRecyclerViewAdapter.setView_hash_own_tags(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(tagRecyclerViewAdapter);
        goBackListener();
        adapterClickEvent();
        paginationListener();
        round_to_round();
        return linearLayout;
    }

    private void round_to_round() {
        round_linear = linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = linearLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
    }

    private void adapterClickEvent() {
        tagRecyclerViewAdapter.setListener(new tagRecyclerViewAdapter.onMentionsAndTags() {
            @Override
            public void onClick(login login) {
                // Rows without a tag name are ignored; any other row opens that tag's layout in
                // the parent, with null as the second argument.
                if (login.getHash_tag_name() == null) {
                    return;
                }
                parent_of_profile.loadHashTagLayout(login.getHash_tag_name(), null);
            }
        });
    }

    private void goBackListener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.getBackLayout();
            }
        });
    }

    private void paginationListener() {
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        // Recorded before the increment below, so onFailure can tell that the page
                        // was already counted.
                        previous = count;
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // The offset is the page index times seven: page 0 asks from 0, page 1
                            // from 7, page 2 from 14.
                            getUsesTagsData(count * 7);
                            noPaginate.showError(false);
                            // Incremented right after the call is queued. The callback comes
                            // later, so by then previous is one less than count.
                            count++;
                        } else {
                            // Offline: the error item shows, the page does not advance, and the
                            // first-load spinner is hidden.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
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
        // Detaches the paginator from the RecyclerView when the fragment is destroyed.
        noPaginate.unbind();
        super.onDestroy();
    }

    private void getUsesTagsData(int offset) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("fetch_user_uses_tags_count", String.valueOf(user_id));
        stringMap.put("offset", String.valueOf(offset));
        serviceApi.fetch_mentions(stringMap).enqueue(new Callback<List<login>>() {
            @Override
            public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        // A successful reply with no body is handled exactly like a failed call.
                        onFailure(call, new IOException("empty body"));
                        return;
                    }
                    round_linear.setVisibility(View.GONE);
                    // An empty page marks the end of the data, so NoPaginate stops asking for
                    // more.
                    if (response.body().isEmpty()) {
                        noPaginate.setNoMoreItems(true);
                        tagRecyclerViewAdapter.notifyDataSetChanged();
                        return;
                    }
                    final List<login> arrayList2 = response.body();
                    // New rows go after earlier pages, keeping the server's order.
                    arrayList.addAll(arrayList2);

                    tagRecyclerViewAdapter.notifyDataSetChanged();
                    noPaginate.showLoading(false);
                } else onFailure(call, new IOException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                noPaginate.showError(true);
                noPaginate.showLoading(false);
                round_linear.setVisibility(View.GONE);
                // Undoes the page bump. For example, if page 1 fails after count went from 1 to 2,
                // count returns to 1 and the retry asks for offset 7 again.
                if (previous < count) {
                    count--;
                }
            }
        });
    }
}
