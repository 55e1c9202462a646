/*
 * Shows a user's saved images as a three-column grid that loads nine at a time as the user
 * scrolls, and passes taps on an image up to a Listener set through set_url. The user id comes
 * from the "user_id" argument. Each page is requested with that id and an offset of 9*count, and
 * each answer appends to arrayList, which the adapter shares. count and previous are shared
 * between the scroll handler and the answer, so that a failed page is asked for again.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class savedData extends Fragment {

    @NonNull private serviceApi serviceApi;
    @NonNull private RecyclerView recyclerView;
    @NonNull private Handler handler;
    @NonNull private ArrayList<success> arrayList;
    private adapter adapter;
    @NonNull private FragmentActivity fragmentActivity;
    @NonNull private NoPaginate noPaginate;
    /**
     * count is the next page number. previous is its value just before the latest load-more, used
     * to undo the advance on failure.
     */
    private int user_id,count,previous;
    private Listener listener;

    public interface Listener{
        void urlGet(@Nullable String url, int image_id, int position, int user_id);
    }

    public void set_url(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The "user_id" argument must be set; getArguments returns null otherwise, and this line
        // throws.
        user_id = bundle.getInt("user_id");
        arrayList = new ArrayList<>();
        count = 0;
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        recyclerView = (RecyclerView) inflater.inflate(R.layout.saved_data,container,false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentActivity,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new adapter(arrayList);
        handler = new Handler(fragmentActivity.getMainLooper());
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(adapter);
        adapter_Listener();
        adapter_Listener();
        paginationListener();
        return recyclerView;
    }


    /**
     * Forwards each tap with its url, image id, position and user id to the Listener given to
     * set_url, which must be set before the first tap.
     */
    private void adapter_Listener() {
        adapter.setListener(new adapter.Listener() {
            @Override
            public void onClick(String url, int image_id, int position, int user_id) {
                listener.urlGet(url,image_id,position,user_id);
            }
        });
    }

    private void paginationListener(){
        noPaginate = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        previous = count;
                        if ((networkInfo != null) && (networkInfo.isConnected())) {
                            // The offset is 9*count, and count moves on right away. For example,
                            // the third call, with count 2, asks for offset 18 and leaves count at
                            // 3.
                            set_saved_data_on_adapter(9*count);
                            noPaginate.showError(false);
                            count+=1;
                        }else {
                            // Offline: the error row replaces the loading row and count is not
                            // advanced, so the same page is asked for next time.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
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
        // Stops the paginator from calling onLoadMore after the fragment is destroyed.
        noPaginate.unbind();
        super.onDestroy();
    }


    /**
     * Enqueues directly from the calling thread, with no refresh generation or clearing step, so
     * every successful, non-empty answer is appended to the grid.
     */
    private void set_saved_data_on_adapter(final int offset){
        Map<String,String> map = new HashMap<>();
        map.put("fetch_saved_data_from_add_images",String.valueOf(user_id));
        map.put("offset", String.valueOf(offset));
        serviceApi.fetch_data_of_success(map).enqueue(new Callback<List<success>>() {
            @Override
            public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response) {
               // A non-2xx status or a null body is handled as a failure, with an IOException
               // naming the code.
               if (response.isSuccessful() && response.body() != null){

                   // An empty page ends the paging: NoPaginate is told there are no more items.
                   if (response.body().isEmpty()) {
                       noPaginate.setNoMoreItems(true);
                       adapter.notifyDataSetChanged();
                       return;
                   }
                   arrayList.addAll(response.body());
                   adapter.notifyDataSetChanged();
                   noPaginate.showLoading(false);
               } else onFailure(call, new IOException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t) {
                noPaginate.showError(true);
                noPaginate.showLoading(false);
                // Steps count back only if this request advanced it. For example, previous 2 and
                // count 3 return to 2, so offset 18 is tried again.
                if (previous < count)
                    count-=1;
            }
        });
    }



}
