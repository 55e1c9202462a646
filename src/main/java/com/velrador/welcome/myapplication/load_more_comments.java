/*
 * Shows the comments on one image in a paged list, with pull-to-refresh, comment likes, and links
 * to profiles, hashtags, like lists and the edit or reply screen, all opened through the parent
 * fragment. onCreateView wires the views and listeners. Both the pager's onLoadMore and the
 * refresh listener call load_data, which fetches on a worker thread and appends the answer to
 * arrayList, the list the adapter draws. The shared fields count, previous, refresh and refreshes
 * tie page requests to their answers: count picks the size sent, previous lets a failure undo a
 * step, and refresh marks the answer that must clear the list first.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class load_more_comments extends Fragment {

    private FragmentActivity fragmentActivity;
    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private serviceApi serviceApi;
    private ImageView goBack;
    /**
     * Id of the signed-in user from linksAddress; it goes into every request this fragment sends
     * and is written into a comment as its liker id when liked.
     */
    private int user_id;
    /**
     * Backing list the adapter holds; each change here is followed by notifyDataSetChanged so the
     * rows match it.
     */
    private ArrayList<login> arrayList;
    private listAdapter listAdapter;
    private PullToRefreshView pullToRefreshView;
    private parent_of_profile parent_of_profile;
    private LinearLayout round_linear;
    /**
     * These three come from the fragment arguments, stay 0 or null when there are none, and are
     * forwarded in like inserts and to the edit or reply screen.
     */
    private int image_id;
    private String image_url;
    private int uploaded_image_id;
    /**
     * True from the start of a connected pull-to-refresh until the first accepted page answer,
     * which then clears the old rows before adding the new ones.
     */
    private boolean refresh;
    /**
     * Raised by each refresh and again by its answer. A page answer asked for before the latest
     * refresh, or while it was still loading, is stale and is dropped.
     */
    private int refreshes=0;
    private NoPaginate noPaginate;
    /**
     * Value of count when the last page load began; onFailure compares it with count to tell
     * whether that load advanced count and must step it back.
     */
    private int previous;
    /**
     * Page counter: a load sends count * 12, so count 1 asks with 12 and count 2 with 24; it is
     * raised after each page request and reset to 1 by refresh.
     */
    private int count=1;
    private Handler handler;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; it serves as the context for
        // toasts, network checks, the layout manager and the main looper.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.load_more_comments,container,false);
        pullToRefreshView = frameLayout.findViewById(R.id.pullToRefresh);
        recyclerView = frameLayout.findViewById(R.id.recycler);
        goBack = frameLayout.findViewById(R.id.goBack);
        arrayList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new listAdapter(recyclerView,arrayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);
        user_id = linksAddress.getUser_id(fragmentActivity);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        // Bound to the main looper, so the delayed spinner reset runs on the UI thread.
        handler = new Handler(fragmentActivity.getMainLooper());
        // The fragment must sit inside a parent_of_profile, which every navigation action here
        // goes through.
        parent_of_profile = (parent_of_profile)getParentFragment();
        listAdapter.setCommenting();

        Bundle bundle = getArguments();
        // Without arguments the image fields keep 0 and null and requests go out with those
        // values.
        if(bundle!=null) {
            image_id = bundle.getInt("image_id");
            image_url = bundle.getString("image_url");
            uploaded_image_id = bundle.getInt("uploaded_image_id");
        }

        // paginationListener builds noPaginate, and round_to_round finds round_linear; the refresh
        // listener and the load callbacks use both.
        paginationListener();
        round_to_round();
        goBackPlease();
        setListAdapterListener();
        pullToRefreshLayout();
        editAndReplyListAdapterListener();

        return frameLayout;
    }

    private void goBackPlease(){
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile.getBackLayout();
            }
        });
    }

    /**
     * Finds the loading block and starts its spinner; load callbacks hide round_linear once an
     * answer or error arrives, and onLoadMore hides it when offline.
     */
    private void round_to_round(){
        round_linear = frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel pw_spinner = frameLayout.findViewById(R.id.pw_spinner);
        pw_spinner.spin();
    }

    private  void pullToRefreshLayout(){
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                // Offline, the spinner stops at once and nothing is requested; count and the pager
                // keep their state.
                if (networkInfo!=null && networkInfo.isConnected()){
                    count = 1;
                    // Raising refreshes before load_data lets this request capture the new value,
                    // so answers to earlier page loads no longer match and are dropped.
                    refreshes++;
                    load_data(count * 12);
                    // Set after load_data starts, but Retrofit's Android callbacks run on the main
                    // thread, which is busy in this listener, so the answer finds refresh already
                    // true.
                    refresh = true;
                    // Reopens paging that an empty page may have closed and clears any loading or
                    // error row.
                    noPaginate.setNoMoreItems(false);
                    noPaginate.showLoading(false);
                    noPaginate.showError(false);
                }else {
                    Toasty.error(fragmentActivity, "No internet connection", Toast.LENGTH_LONG, true).show();
                    pullToRefreshView.setRefreshing(false);
                }
                // Posted on both branches: the spinner is hidden after five seconds even if no
                // answer has come.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                },5000);
            }
        });
    }

    private void paginationListener() {
        recyclerView.setHasFixedSize(true);
        noPaginate  = NoPaginate.with(recyclerView)
                .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        noPaginate.showLoading(true);
                        // Saved so a failed answer can tell that this request moved count.
                        previous = count;
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // The offset is taken before count rises; with count 2 the request
                            // sends 24 and count becomes 3.
                            load_data(count * 12);
                            noPaginate.showError(false);
                            count++;
                        }else {
                            // Offline: an error row is shown and count is not advanced, so the
                            // retry asks with the same size.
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

    private void setListAdapterListener(){
        listAdapter.sethashTag(new listAdapter.hashTags() {
            @Override
            public void hashTags(String type, String tag) {
                // Types are compared case-insensitively; a null type, a null tag or any other type
                // does nothing.
                if (type!=null && type.equalsIgnoreCase("mention")) {
                    if (tag==null)
                        return;
                    hashTagClass.getMentionClasses(tag, fragmentActivity, parent_of_profile);
                }else if (type!=null && type.equalsIgnoreCase("hashTag")){
                    if (tag==null)
                        return;
                    parent_of_profile.loadHashTagLayout(tag,null);
                }
            }
        });
        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int id, String username, String name, String profile_pic) {
                // The adapter also passes profile_pic, which is not forwarded.
                parent_of_profile.loadProfile(id, username, name);
            }
        });
    }

    private void editAndReplyListAdapterListener(){
        listAdapter.setLikesOnComment(new listAdapter.likesOnComment() {
            @Override
            public void toggleLikeOnComment(boolean isChecked, @NonNull login model,  int position) {
                // The model is changed locally before the request so the row shows the new count
                // at once; a delete sends only comment_id and user_id, while an insert adds the
                // image fields.
                Map<String, String> stringMap = new HashMap<>();
                if (isChecked){
                    model.setCount_person_likes(model.getCount_person_likes() + 1);
                    // The liker id is set to the current user on like and reset to 0 on unlike.
                    model.setUserLikes_id(user_id);
                    stringMap.put("insertCommentLikesOnServer","insert");
                    stringMap.put("user_id", String.valueOf(user_id));
                    stringMap.put("find_id", String.valueOf(model.getId()));
                    stringMap.put("image_id", String.valueOf(image_id));
                    stringMap.put("image_url", image_url);
                    stringMap.put("uploaded_image_id", String.valueOf(uploaded_image_id));
                    // Client time in milliseconds since the epoch.
                    stringMap.put("mktime", String.valueOf(new Date().getTime()));
                    stringMap.put("comment_id", String.valueOf(model.getComment_id()));
                }else {
                    model.setCount_person_likes(model.getCount_person_likes() - 1);
                    model.setUserLikes_id(0);
                    stringMap.put("insertCommentLikesOnServer","delete");
                    stringMap.put("comment_id", String.valueOf(model.getComment_id()));
                    stringMap.put("user_id", String.valueOf(user_id));
                }
                // Redraws the whole list, though only the row at position changed.
                listAdapter.notifyDataSetChanged();

                sendLikesOnComment(stringMap);
            }

            @Override
            public void showTotalLikes(@NonNull login model, int position) {
                parent_of_profile.loadShowCommentLikes(model.getComment_id(), "comment");
            }
        });
        listAdapter.setEditAndReply(new listAdapter.editOrReply() {
            @Override
            public void editAndReply( int editOrReply, login model , int position) {
                // Hands the comment, its row position and this fragment's image fields to the
                // parent, which opens the edit or reply screen.
                parent_of_profile.loadEditAndReplyOfCommentFragment(editOrReply, model, 1, position, image_url, image_id, uploaded_image_id);
            }
        });
    }

    private void sendLikesOnComment(final Map<String,String> stringMap) {

        // The answer is logged only when the server reports failed, and a network failure is
        // ignored; the count set in toggleLikeOnComment stays as it is either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_delete_likes_on_comment(stringMap).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body()!=null){
                            if (response.body().getRename().equalsIgnoreCase("failed"))
                                Log.i("server_side_error", String.valueOf(response));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    /**
     * Fetches comments for image_id with the given size and applies the answer to arrayList, the
     * pager, the loading block and the refresh spinner.
     */
    private void load_data(final int offset){

        // Refresh generation at request time; each callback compares it with refreshes before
        // touching any state.
        final int refreshed=refreshes;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> stringMap = new HashMap<>();
                stringMap.put("fetch_comments_to_image_id_load_more", String.valueOf(image_id));
                stringMap.put("user_id", String.valueOf(user_id));
                stringMap.put("offset", String.valueOf(offset));

                serviceApi.fetch_connections_following_followers(stringMap).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if(refreshed!=refreshes)
                            return;
                        if (response.isSuccessful() && response.body()!=null){
                            // First accepted answer after a refresh: the list is cleared and count
                            // set to 2, so the next page asks with 24, as if the pager had loaded
                            // page one.
                            if (refresh){
                                refresh = false;
                                count = 2;
                                refreshes++;
                                pullToRefreshView.setRefreshing(false);
                                arrayList.clear();
                            }
                            round_linear.setVisibility(View.GONE);
                            // An empty page stops paging until a refresh reopens it; after a
                            // refresh an empty answer leaves the list cleared.
                            if (response.body().isEmpty()){
                                noPaginate.setNoMoreItems(true);
                                listAdapter.notifyDataSetChanged();
                                return;
                            }
                            arrayList.addAll(response.body());
                            listAdapter.notifyDataSetChanged();
                            noPaginate.showLoading(false);
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }
                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        if(refreshed!=refreshes)
                            return;
                        noPaginate.showError(true);
                        round_linear.setVisibility(View.GONE);
                        noPaginate.showLoading(false);
                        pullToRefreshView.setRefreshing(false);
                        // Undoes the count++ of onLoadMore so a retry sends the same size:
                        // previous 2 with count 3 brings count back to 2.
                        if (previous < count)
                            count -= 1;
                    }
                });
            }
        }).start();
    }
}
