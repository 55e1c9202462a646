package com.velrador.welcome.myapplication;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mention ('@') suggestion popup, the twin of autoComplete_tags. Each non-empty query replaces the
 * shown list with the users the server matches (id, username, name, profile_pic), and a tapped row
 * goes back to the autocomplete through dispatchClick; the callers insert its username.
 */
public class AutocompletePresenter extends RecyclerViewPresenter<Object> {
    private final serviceApi serviceApi;
    private ArrayList<login> arrayList;
    private tagRecyclerViewAdapter tagRecyclerViewAdapter;
    private final Context context;
    private LinearLayoutManager linearLayoutManager;

    public AutocompletePresenter(Context context) {
        super(context);
        serviceApi = linksAddress.retrofitOfService(context);
        arrayList = new ArrayList<>();
        this.context = context;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        // Both flags stay false, so every row is a mention row (tag_layout).
        tagRecyclerViewAdapter = new tagRecyclerViewAdapter(arrayList);
        return tagRecyclerViewAdapter;
    }

    @Override
    protected void onQuery(@Nullable final CharSequence query) {
        // An empty query clears the suggestions and sends no request.
        if (query != null && query.length() == 0) {
            arrayList.clear();
            tagRecyclerViewAdapter.notifyDataSetChanged();
            return;
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    // The typed text after '@' is sent unchanged under this key.
                    map.put("mention_profile_data", query.toString());
                    serviceApi.fetch_mentions(map).enqueue(new Callback<List<login>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                arrayList.clear();
                                List<login> arrayList1 = response.body();
                                arrayList.addAll(arrayList1);
                                tagRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {

                        }
                    });
                }
            });
            thread.start();
        }
    }

    //setting linear layout to autocomplete
    @Override
    protected RecyclerView.LayoutManager instantiateLayoutManager() {
        linearLayoutManager = new LinearLayoutManager(context);
        return linearLayoutManager;
    }

    @Override
    protected void onViewHidden() {
        // Rows dispatch clicks only while the popup is visible.
        tagRecyclerViewAdapter.setAdapter(null);
        super.onViewHidden();
    }

    @Override
    protected void onViewShown() {
        tagRecyclerViewAdapter.setAdapter(new tagRecyclerViewAdapter.onMentionsAndTags() {
            @Override
            public void onClick(login login) {
                dispatchClick(login);
            }
        });
        super.onViewShown();
    }
}
