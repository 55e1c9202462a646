/*
 * Feeds an autocomplete popup with suggestions fetched from the server as the user types, shown in
 * a vertical RecyclerView with hashtag display turned on. Each non-empty query is sent through
 * serviceApi.fetch_mentions, and a successful answer replaces the contents of arrayList, the list
 * the adapter renders. onQuery and the show and hide hooks all use the adapter that
 * instantiateAdapter creates, so they depend on it having run first. Row taps reach dispatchClick
 * only while the popup is shown.
 */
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

public class autoComplete_tags extends RecyclerViewPresenter<Object> {
    private final serviceApi serviceApi;
    private ArrayList<login> arrayList;
    private tagRecyclerViewAdapter tagRecyclerViewAdapter;
    private final Context context;
    private LinearLayoutManager linearLayoutManager;

    public autoComplete_tags(Context context) {
        super(context);
        serviceApi = linksAddress.retrofitOfService(context);
        arrayList = new ArrayList<>();
        this.context = context;

    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        // The adapter holds the same arrayList that onQuery clears and refills, so those changes
        // appear once notifyDataSetChanged is called.
        tagRecyclerViewAdapter = new tagRecyclerViewAdapter(arrayList);
        tagRecyclerViewAdapter.setHashTags(true);
        return tagRecyclerViewAdapter;

    }

    @Override
    protected void onQuery(@Nullable final CharSequence query) {
        // An empty query just clears the shown suggestions and sends no request.
        if (query != null && query.length() == 0) {
            arrayList.clear();
            tagRecyclerViewAdapter.notifyDataSetChanged();
            return;
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    // The query text is sent under the key that queryField() returns, which a
                    // subclass in this package can override.
                    map.put(queryField(), query.toString());
                    serviceApi.fetch_mentions(map).enqueue(new Callback<List<login>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                            // A successful answer replaces the whole list; failed answers and
                            // empty bodies leave the previous suggestions showing.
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

    /** The field the query is sent under; AutocompletePresenter sends '@' queries under its own. */
    String queryField() {
        return "hashTag_profile_data";
    }

    //setting linear layout to autocomplete
    @Override
    protected RecyclerView.LayoutManager instantiateLayoutManager() {
        linearLayoutManager = new LinearLayoutManager(context);
        return linearLayoutManager;
    }

    @Override
    protected void onViewHidden() {
        // Dropping the listener while hidden keeps taps on the hidden list from dispatching a
        // selection.
        tagRecyclerViewAdapter.setListener(null);
        super.onViewHidden();
    }

    @Override
    protected void onViewShown() {
        tagRecyclerViewAdapter.setListener(new tagRecyclerViewAdapter.onMentionsAndTags() {
            @Override
            public void onClick(login login) {
                // The tapped login is handed back through the presenter's base class as the
                // selected item.
                dispatchClick(login);
            }
        });
        super.onViewShown();
    }



}
