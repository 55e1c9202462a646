/*
 * Shows the photos and videos for one hash tag in a three-column grid, nine per page. The tag
 * comes from the hash_tag argument. Each load-more calls fetch_hash_tags_images with offset count
 * * 9, which sends the tag, the signed-in user's id and the offset. The answer is appended to
 * arrayList, or the error row shows and count steps back. A tapped tile goes to the
 * parent_of_profile two fragment levels up, through its load_manage_of_data.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class photoOrVideoViewDifferentZone extends Fragment {

    private adapter adapter;
    private retrofitOfCache retrofitOfCache;
    private ArrayList<success> arrayList;
    private String hash_tag;
    private RecyclerView recyclerView;
    private parent_of_profile parent_of_profile;
    private NoPaginate noPaginate;
    /**
     * count is the next page index. previous is its value before the latest load-more, and
     * onFailure compares the two.
     */
    private int count, previous;
    private FragmentActivity fragmentActivity;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }


    public photoOrVideoViewDifferentZone() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments hash_tag stays null, and String.valueOf later sends the text
            // "null" as the tag.
            hash_tag = bundle.getString("hash_tag");
        }

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_photo_or_video_view_different_zone, container, false);

        retrofitOfCache = new retrofitOfCache(fragmentActivity);

        arrayList = new ArrayList<>();
        adapter = new adapter(arrayList);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        // This fragment is expected inside a tagAttach whose parent is a parent_of_profile, and
        // the casts throw ClassCastException otherwise. With no parent the field stays null, so
        // taps depend on that nesting.
        tagAttach tagAttach = (tagAttach) getParentFragment();
        if (tagAttach != null) {
            parent_of_profile = (parent_of_profile) tagAttach.getParentFragment();
        }
        adapter.setListener(new adapter.Listener() {
            @Override
            public void onClick(String url, int image_id, int position, int user_id) {
                // Passes the tile's user_id along with its url and image id; the last argument is
                // 0 here.
                parent_of_profile.load_manage_of_data(url, image_id, user_id, 0);
            }
        });
        paginationListener();
        return recyclerView;
    }

    /**
     * Offset is count * 9 (count 1 gives offset 9). count advances when the request is sent, and
     * a failed page (an error status or onFailure) steps it back.
     */
    private void paginationListener() {
        noPaginate = NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                noPaginate.showLoading(true);
                // Keeps the page number from before the advance, so onFailure knows whether to
                // undo it.
                previous = count;
                NetworkInfo network = linksAddress.networkInfo(fragmentActivity);
                if (network != null && network.isConnected()) {
                    fetch_hash_tags_images(count * 9);
                    noPaginate.showError(false);
                    count++;
                } else {
                    // Offline: no request is sent and count stays the same, so the next load-more
                    // repeats the page.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                }
            }
        }).setLoadingTriggerThreshold(3).setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator())
                .build();
    }

    private void fetch_hash_tags_images(final int row) {

        // The thread only builds and enqueues the call, and results come back through the
        // callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Sends three plain-text parts: the tag, the current user's id read from
                // linksAddress at send time, and the offset row.
                retrofitOfCache.getRetrofit().create(serviceApi.class).fetchSpecialImages(RequestBody.create(MediaType.parse("text/plain"), String.valueOf(hash_tag)),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(linksAddress.getUser_id(fragmentActivity))),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(row))).enqueue(new Callback<List<success>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            // An empty page means nothing remains for this tag, so NoPaginate is
                            // told to stop asking.
                            if (response.body().isEmpty()) {
                                noPaginate.setNoMoreItems(true);
                                adapter.notifyDataSetChanged();
                            } else {
                                arrayList.addAll(response.body());
                                adapter.notifyDataSetChanged();
                                noPaginate.showLoading(false);
                            }
                        } else {
                            // An HTTP error is handled as onFailure: the error row shows and count
                            // steps back, so a retry asks for the same page.
                            Log.i("something went wrong", "something went wrong" + response.errorBody());
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t) {
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);

                        // Undoes only an advance made by load-more. For example, previous 1 and
                        // count 2 go back to 1, so offset 9 is asked for again.
                        if (previous < count) {
                            count--;
                        }
                    }
                });
            }
        }).start();

    }
}
