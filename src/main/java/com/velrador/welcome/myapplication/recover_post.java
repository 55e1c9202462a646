/*
 * Shows the posts the server returns for one user in a three-column grid and lets each one be
 * recovered. Pages are fetched as the grid scrolls: NoPaginate calls onLoadMore, which sends
 * count*9 to load_images_and_videos, and each reply is appended to arrayList, the same list
 * recover_adapter reads. A card tap goes to the parent parent_of_profile fragment. The recover
 * button asks for confirmation, disables itself and posts the recovery; on success the post is
 * removed from arrayList and the grid is redrawn. The fragment reads user_id from its arguments
 * and relies on a parent_of_profile parent for card taps and the back button.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class recover_post extends Fragment
{

    private recover_adapter recover_adapter;
    /**
     * Backing list shared with the adapter; it is changed only inside Retrofit callbacks, which
     * run on the main thread on Android.
     */
    private ArrayList<success> arrayList;
    private FragmentActivity fragmentActivity;
    private NoPaginate noPaginate;
    /**
     * count is the number of pages requested so far. previous holds count as it was when the
     * latest load began, so onFailure can undo the increment. user_id comes from the arguments and
     * is 0 when they are absent.
     */
    private int count,previous,user_id;
    private LinearLayout round_linear;
    private ImageView goBack;


    @Override
    public void onAttach(Context context)
    {
        // Kept for dialogs, toasts, network checks and Retrofit; the cast fails if the host is not
        // a FragmentActivity.
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Bundle bundle=getArguments();

        if (bundle!=null)
        {
            user_id=bundle.getInt("user_id");
        }

        LinearLayout linearLayout=(LinearLayout)inflater.inflate(R.layout.fragment_recover_post,container,false);

        // A new list each time the view is created; the adapter is built on this list, so later
        // appends show up after notifyDataSetChanged.
        arrayList=new ArrayList<>();
        GridLayoutManager gridLayoutManager=new GridLayoutManager(fragmentActivity,3);
        RecyclerView recyclerView=linearLayout.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        recover_adapter=new recover_adapter(arrayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(recover_adapter);

        // round_linear is hidden once the first load ends, whether it succeeded or failed.
        round_linear=linearLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel=linearLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();

        goBack=linearLayout.findViewById(R.id.goBack);
        goBackLayout();

        // No load is started here: every page, including the first, comes from NoPaginate's
        // onLoadMore callback.
        paginationListener(recyclerView);

        recover_adapter_listener();

        return linearLayout;
    }

    private void recover_adapter_listener()
    {
        recover_adapter.setListener(new recover_adapter.Listener() {
            @Override
            public void onClick(String  dataName,int imageId, int position,int id)
            {
                // The parent is cast to parent_of_profile, so a parent of any other type throws
                // here; with no parent the tap is ignored.
                parent_of_profile parent_of_profile=(parent_of_profile)getParentFragment();

                if (parent_of_profile==null)
                {
                    return;
                }
                else
                {
                    parent_of_profile.show_recover_data(dataName,imageId,position,id);
                }

            }

            @Override
            public void recover_data(final Button recover_text, final String data_name, final String status,
                                     final int position, final int user_id, final int image_id, final String type) {

                // The dialog cannot be cancelled, so it closes only through its confirm or cancel
                // button.
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Recover Post")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes,sure!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                               sweetAlertDialog.dismissWithAnimation();

                               NetworkInfo networkInfo=linksAddress.networkInfo(fragmentActivity);

                               // With no connection nothing is sent, only a toast is shown, and
                               // the button stays usable.
                               if (networkInfo!=null&&networkInfo.isConnected())
                               {
                                   // The button is greyed and disabled right after the request is
                                   // queued, so it cannot be tapped again; both callbacks turn it
                                   // back on.
                                   recover_post_started(recover_text,data_name,status,user_id,image_id,type,position);
                                   recover_text.setBackgroundColor(Color.parseColor("#828282"));
                                   recover_text.setEnabled(false);
                                }
                               else
                                {

                                    Toast.makeText(fragmentActivity,"No Internet Connection",Toast.LENGTH_SHORT).show();

                                }

                            }
                        })
                        .setCancelButton("cancel",new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                            }
                        });
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
    }

    private void recover_post_started(final Button recover_text, final String data_name, final String status,
                                      final int user_id, final int image_id, final String type,final int position) {

        // The thread only enqueues the call. Retrofit runs the call on its own executor and, on
        // Android, delivers the callbacks on the main thread, where the views are touched.
        new Thread(new Runnable() {
            @Override
            public void run()
            {

                Map<String,String> surrogate_data=new HashMap<>();

                surrogate_data.put("data_name",data_name);
                surrogate_data.put("status",status);
                surrogate_data.put("image_id",String.valueOf(image_id));
                // Here user_id holds the owner id the adapter passed (success.getId()), not this
                // fragment's user_id field.
                surrogate_data.put("insert_recover_post_on_deleted",String.valueOf(user_id));
                surrogate_data.put("type",type);
                // Client time in milliseconds since the epoch.
                surrogate_data.put("mktime",String.valueOf(new Date().getTime()));

                linksAddress.retrofitOfService(fragmentActivity).setYesOnNotice(surrogate_data).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response)
                    {

                        // A non-2xx reply or an empty body is handled as a failure: the message
                        // is shown and the button is usable again.
                        if (response.isSuccessful()&&response.body()!=null)
                        {


                            // Removes the recovered post by its id (an earlier recovery may have
                            // moved the indexes since the tap), then redraws the whole grid.
                            for (int i=0;i<arrayList.size();i++)
                            {
                                if (arrayList.get(i).getImage_id()==image_id)
                                {
                                    arrayList.remove(i);
                                    break;
                                }
                            }
                            // Redraws the whole grid, even when no item matched the id.
                            recover_adapter.notifyDataSetChanged();
                            // The card now shows the next post: its button is usable again.
                            recover_text.setBackgroundColor(ContextCompat.getColor(fragmentActivity,R.color.light_dark_blue));
                            recover_text.setEnabled(true);



                        }
                        else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t)
                    {
                        // Reached on network errors and, through onResponse, on non-2xx or empty
                        // replies.
                        Toast.makeText(fragmentActivity,"something went wrong try again!",Toast.LENGTH_SHORT).show();

                        recover_text.setBackgroundColor(ContextCompat.getColor(fragmentActivity,R.color.light_dark_blue));
                        recover_text.setEnabled(true);
                    }
                });

            }
        }).start();

    }

    /**
     * count is raised before each reply arrives, and onFailure lowers it again, so a failed page
     * is asked for again on retry.
     */
    private void paginationListener(RecyclerView recyclerView) {

        noPaginate=NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                noPaginate.showLoading(true);
                // Example: on the first page previous=0, 0 is sent and count becomes 1. If that
                // load fails, previous 0 < count 1, so count goes back to 0 and the retry sends 0
                // again. Successful pages send 0, 9, 18 and so on.
                previous=count;
                NetworkInfo networkInfo= linksAddress.networkInfo(fragmentActivity);

                if (networkInfo!=null&&networkInfo.isConnected())
                {
                    // count*9 is sent in the limit field, so pages one, two and three send 0, 9
                    // and 18.
                    load_images_and_videos(count*9);
                    noPaginate.showError(false);
                    count++;
                }
                else
                {
                    // Offline: the error item is shown and count is left unchanged, so the retry
                    // asks for the same page.
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                }
            }
        }).setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new CustomLoadingListItemCreator()).build();

    }

    private void load_images_and_videos(final int limit)
    {


        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // user_id and limit are sent as text/plain request bodies holding their decimal
                // strings.
                linksAddress.retrofitOfService(fragmentActivity).fetchRecoverImages(RequestBody.create(MediaType.parse("text/plain"),String.valueOf(user_id))
                ,RequestBody.create(MediaType.parse("text/plain"),String.valueOf(limit))).enqueue(new Callback<List<success>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response)
                    {
                        if (response.isSuccessful()&&response.body()!=null)
                        {
                            round_linear.setVisibility(View.GONE);

                            // An empty page tells NoPaginate there are no more items; nothing is
                            // appended.
                            if (response.body().isEmpty())
                            {
                                noPaginate.setNoMoreItems(true);
                                recover_adapter.notifyDataSetChanged();
                                return;
                            }

                            arrayList.addAll(response.body());

                            recover_adapter.notifyDataSetChanged();

                            noPaginate.showLoading(false);

                        }
                        else
                        {
                            // Handled as onFailure: the overlay is hidden and count is rolled
                            // back, so a retry asks for the same offset.
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t)
                    {

                        // Shows the error item the user can retry from, and hides the first-load
                        // view in case this was the first page.
                        noPaginate.showError(true);
                        round_linear.setVisibility(View.GONE);
                        noPaginate.showLoading(false);

                        // previous<count holds only when onLoadMore raised count for this load, so
                        // each failure lowers count by at most one.
                        if (previous<count)
                        {
                            count--;
                        }


                    }
                });
            }
        }).start();


    }

    /**
     * The back button hands navigation to the parent_of_profile; with no parent the tap is
     * ignored, and a parent of another type makes the cast throw.
     */
    private void goBackLayout()
    {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                parent_of_profile parent_of_profile=(parent_of_profile)getParentFragment();

                if (parent_of_profile==null)
                {
                    return;
                }
                else
                {

                    parent_of_profile.getBackLayout();
                }

            }
        });
    }
}
