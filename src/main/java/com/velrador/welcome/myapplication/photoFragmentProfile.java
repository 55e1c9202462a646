/*
 * Shows one user's photos and videos in a three-column grid and fetches nine items per page as the
 * user scrolls. onCreateView picks the user id, wires the adapter and builds NoPaginate. Each
 * load-more calls load_images_and_videos with offset count * 9. Its callback appends to arrayList,
 * or on failure shows the error row and steps count back. Taps on a tile go to the Listener given
 * through set_url, and OnDestroyPhotoOrVideoView removes a tile by position.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class photoFragmentProfile extends Fragment {

    private adapter adapter;
    private retrofitOfCache retrofitOfCache;
    private ArrayList<success> arrayList;
    private NoPaginate noPaginate;

    private int user_id;
    /**
     * count is the next page index. previous is its value before the latest load-more, and
     * onFailure uses it to undo the advance.
     */
    private int count, previous;
    /**
     * Set through set_url. It must be set before any tile is tapped, because the click handler
     * calls it without a null check.
     */
    private Listener listener;
    private Handler handler;
    private FragmentActivity fragmentActivity;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }


    public photoFragmentProfile() {
        // Required empty public constructor
    }

    /**
     * Receives the tapped tile's url, its image id and its adapter position.
     */
    public interface Listener {
        void urlGet(String url, int image_id, int position);
    }

    public void set_url(Listener l) {
        listener = l;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Each view creation starts a fresh list at count 0, so a recreated view loads again from
        // the first page.
        arrayList = new ArrayList<>();
        count = 0;
        retrofitOfCache = new retrofitOfCache(fragmentActivity);

        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int user_id;
        int special_id = sharedPreferences.getInt("SpecialId", -1);

        Bundle bundle = getArguments();

        // The id comes from the user_id argument when arguments exist, and from the Search_id
        // preference otherwise. It is -1 when the chosen source lacks it.
        if (bundle != null) {
            user_id = bundle.getInt("user_id", -1);
        } else {
            user_id = sharedPreferences.getInt("Search_id", -1);
        }


        if (user_id == special_id) {
            user_id = special_id;
        }
        editor.apply();

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.photo_fragment_profile, container, false);
        adapter = new adapter(arrayList);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(fragmentActivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        handler = new Handler(fragmentActivity.getMainLooper());
        adapter.setListener(new adapter.Listener() {
            @Override
            public void onClick(String url, int image_id, int position, int user_id) {
                // The adapter's user_id is dropped here; only url, image id and position reach the
                // Listener.
                listener.urlGet(url, image_id, position);
            }
        });

        // The field is set only here, and every page fetched later sends it.
        this.user_id = user_id;
        paginationListener(recyclerView);
        return recyclerView;
    }

    private void paginationListener(RecyclerView recyclerView) {

        noPaginate = NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                noPaginate.showLoading(true);
                // Keeps the page number from before the advance. Count 0 asks for offset 0 and
                // moves to 1, and count 1 asks for offset 9.
                previous = count;
                NetworkInfo network = linksAddress.networkInfo(fragmentActivity);
                if (network != null && network.isConnected()) {
                    load_images_and_videos(count * 9);
                    noPaginate.showError(false);
                    count++;
                } else {
                    // Offline: no request is sent and count stays the same, so the next try
                    // repeats the page.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                }
            }
        }).setLoadingTriggerThreshold(3).setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    @Override
    public void onDestroy() {
        // Detaches NoPaginate from the grid built in onCreateView, so onCreateView must have run
        // before this.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * Fetches one page for user_id. row is the item offset, and both values go as plain-text
     * parts. The thread only starts the enqueued call.
     */
    private void load_images_and_videos(final int row) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                retrofitOfCache.getRetrofit().create(serviceApi.class).
                        fetchImages(RequestBody.create(MediaType.parse("text/plain"), String.valueOf(user_id)),
                                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(row))).
                        enqueue(new Callback<List<success>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response) {

                                // A non-2xx status, or a null body, goes to onFailure with an
                                // IOException naming the status code. It then gets the same error
                                // row and step-back.
                                if (response.isSuccessful() && response.body() != null) {
                                    // An empty page ends paging, and no-more-items tells
                                    // NoPaginate to stop asking.
                                    if (response.body().isEmpty()) {
                                        noPaginate.setNoMoreItems(true);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        arrayList.addAll(response.body());
                                        adapter.notifyDataSetChanged();
                                        noPaginate.showLoading(false);
                                    }
                                } else onFailure(call, new IOException("HTTP " + response.code()));
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t) {
                                noPaginate.showError(true);
                                noPaginate.showLoading(false);
                                // Steps back only if load-more advanced count. For example,
                                // previous 2 and count 3 go back to 2, so the retry asks for
                                // offset 18 again.
                                if (previous < count) {
                                    count--;
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * position must be a valid index into arrayList, or remove throws IndexOutOfBoundsException.
     */
    public void OnDestroyPhotoOrVideoView(int position) {
        arrayList.remove(position);
        // A full redraw re-binds the rows after the removed one, each of whose positions drops by
        // one.
        adapter.notifyDataSetChanged();
    }
}
