/*
 * Shows a user's tagged posts in a three-column grid that loads more pages as the user scrolls.
 * Each load sends the user id and an offset through the Retrofit service, appends the returned
 * items to the list the adapter shares, and refreshes the grid. count holds the next page index,
 * and previous records it when a load starts so that a failed load can roll it back. Taps on grid
 * items are forwarded to the listener given through set_url.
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

public class Tags_fragment
  extends Fragment
{
  /**
   * Receives tapped items. It is set through set_url and called without a null check, so it must
   * be set before any item is tapped.
   */
  private savedData.Listener listener;
  private int user_id;
  private RecyclerView recyclerView;
  private ArrayList<success> arrayList;
  private adapter adapter;
  private FragmentActivity fragmentActivity;
  private serviceApi serviceApi;
  private NoPaginate noPaginate;
  /**
   * count is the index of the next page to request; previous is its value when the latest load
   * began.
   */
  private int count,previous;
  
  public Tags_fragment()
  {
  
  }
  
  public interface Listener
  {
    void urlGet(String data, int id, int saved_data_id, int user_id);
  }
  
  public void set_url(savedData.Listener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onAttach(Context context)
  {
    // The host must be a FragmentActivity, or this cast throws. It is kept for the Retrofit
    // service and the network checks.
    fragmentActivity = (FragmentActivity) context;
    super.onAttach(context);
  }
  
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The arguments must carry "user_id"; without an arguments bundle this line throws.
    user_id = getArguments().getInt("user_id");
    arrayList = new ArrayList<>();
    // A new list starts from the first page.
    count = 0;
    serviceApi = linksAddress.retrofitOfService(fragmentActivity);
    recyclerView = (RecyclerView) inflater.inflate(R.layout.tags_fragment, container, false);
    // Three columns, so one nine-item page fills three rows.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentActivity, 3);
    recyclerView.setLayoutManager(gridLayoutManager);
    // The adapter holds this same list, so items added to arrayList show after
    // notifyDataSetChanged.
    adapter = new adapter(arrayList);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setAdapter(adapter);
    adapter_Listener();
    adapter_Listener();
    paginationListener();
    return recyclerView;
  }
  
  
  private void paginationListener()
  {
    // A load starts when the list scrolls within the trigger threshold of its end; the error and
    // loading rows use this app's own item creators.
    noPaginate = NoPaginate.with(recyclerView)
      .setOnLoadMoreListener(new OnLoadMoreListener()
      {
        @Override
        public void onLoadMore()
        {
          noPaginate.showLoading(true);
          // Saved so that onFailure can tell whether count was already advanced for this load.
          previous = count;
          NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
          if(networkInfo != null && networkInfo.isConnected())
          {
            // pages are 9 items long
            loadTaggedPosts(count * 9);
            noPaginate.showError(false);
            // The request runs asynchronously, so count is advanced before its callback runs. For
            // example, with count at 2 the offset is 18 and count becomes 3; a failure sets it
            // back to 2, so the next attempt asks for offset 18 again.
            count++;
          }
          else
          {
            // With no connection no request is made, and count stays as it is.
            noPaginate.showError(true);
            noPaginate.showLoading(false);
          }
        }
      }).setLoadingTriggerThreshold(3)
      .setCustomErrorItem(new errorShowingClass())
      .setCustomLoadingItem(new CustomLoadingListItemCreator())
      .build();
  }
  
  
  
  @Override
  public void onDestroy()
  {
    // Detaches pagination from the RecyclerView. noPaginate is built in onCreateView, so this
    // assumes the view was created.
    noPaginate.unbind();
    super.onDestroy();
  }
  
  
  private void adapter_Listener()
  {
    adapter.setListener(new com.velrador.welcome.myapplication.adapter.Listener()
    {
      @Override
      public void onClick(String image, int image_id, int saved_data_id, int user_id)
      {
        // Passes the adapter's values straight through; the adapter's third value arrives as
        // saved_data_id.
        listener.urlGet(image, image_id, saved_data_id, user_id);
      }
    });
  }
  
  
  /**
   * Posts user_id and offset. An empty list marks the end, which stops further loads. An
   * unsuccessful response or a null body is handled as a failure.
   */
  private void loadTaggedPosts(int offset)
  {
    final Map<String, String> map = new HashMap<>();
    // The user id goes under this key, and the offset goes under "offset".
    map.put("fetch_tags_data_from_add_images", String.valueOf(user_id));
    map.put("offset", String.valueOf(offset));
    serviceApi.fetch_data_of_success(map).enqueue(new Callback<List<success>>()
    {
      @Override
      public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response)
      {
        if(response.isSuccessful() && response.body() != null)
        {
          if(response.body().isEmpty())
          {
            // Stops further loads; the list itself is left unchanged.
            noPaginate.setNoMoreItems(true);
            adapter.notifyDataSetChanged();
          }
          else
          {
            List<success> data = response.body();
            arrayList.addAll(data);
            adapter.notifyDataSetChanged();
            // Hides the loading row only after the new items are in the list.
            noPaginate.showLoading(false);
          }
        }
        else onFailure(call, new IOException("HTTP " + response.code()));
      }
      
      @Override
      public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t)
      {
        noPaginate.showError(true);
        noPaginate.showLoading(false);
        if (previous < count){
          count--;
        }
      }
    });
  }
  
  
}
