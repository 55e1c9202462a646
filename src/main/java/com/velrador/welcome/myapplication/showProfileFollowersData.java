/*
 * Shows one user's following, followers, connections or comments as a paged list inside a
 * parent_of_profile fragment, and passes taps, back presses and like counts up to that parent.
 * onCreateView reads the mode from the arguments and wires the adapter and its listeners. It then
 * builds the NoPaginate scroller, whose onLoadMore calls
 * fetch_following_followers_connections_data with an offset of count * 9. Fetched rows are
 * appended to arraylist, the list the adapter also renders. The count and previous fields track
 * which pages were requested, so a failed page is asked for again. In comments mode, like toggles
 * change the local row and then send an insert or delete request, and onDestroy reports to the
 * parent how much the list size changed.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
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
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class showProfileFollowersData extends Fragment {

    private LinearLayoutManager linearLayoutManager;
    private int user_id;
    private FragmentActivity fragmentActivity;
    private parent_of_profile parent_of_profile;
    /**
     * Backing list passed by reference to listAdapter, so appending to it and calling
     * notifyDataSetChanged is enough to show new rows; changeAdapterValueAtPosition and
     * reloadreply also edit it in place.
     */
    private ArrayList<login> arraylist;
    private int special_id;
    private String listType;
    /**
     * unKnown picks the mode (0 following, 1 followers, 2 connections, 4 comments); presentComment
     * is the list size after the latest non-empty comments page.
     */
    private int unKnown, presentComment;
    protected login login;
    private TextView heading;
    private Handler handler;
    private LinearLayout round_linear;
    private RecyclerView recyclerView;
    /**
     * Value of count when the latest load started; onFailure compares it with count to undo that
     * load's increment.
     */
    private int previous;
    private NoPaginate noPaginate;
    /**
     * Number of pages requested so far; each request starts at offset count * 9.
     */
    private int count;
    private serviceApi serviceApi;
    private ImageView goBack;
    private listAdapter listAdapter;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws; it is stored before super so
        // the later lifecycle methods can use it.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        retrofitOfCache preCache = new retrofitOfCache(fragmentActivity);
        arraylist = new ArrayList<>();
        count = 0;
        handler = new Handler(fragmentActivity.getMainLooper());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_show_profile_followers_data, container, false);
        recyclerView = linearLayout.findViewById(R.id.recycler);
        linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new listAdapter(recyclerView, arraylist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);

        heading = linearLayout.findViewById(R.id.heading);
        goBack = linearLayout.findViewById(R.id.goBack);

        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle; a missing key gives -1.
        user_id = bundle.getInt("user_id", -1);
        unKnown = bundle.getInt("unKnown", -1);
        SharedPreferences preferences = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE);
        // Sent as the acting user in like requests and in comment fetches; -1 when the preference
        // was never stored.
        special_id = preferences.getInt("SpecialId", -1);
        serviceApi = preCache.getRetrofit().create(serviceApi.class);
        // The parent must be a parent_of_profile, or this cast throws; every navigation callback
        // goes through it.
        parent_of_profile = (parent_of_profile) getParentFragment();

        ProgressWheel progressWheel = linearLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        round_linear = linearLayout.findViewById(R.id.round_to_round);

        setListAdapterListener();
        editAndReplyListAdapterListener();
        goBackPlease();

        // Any other unKnown value, such as 3 or -1, leaves listType null, so the heading is not
        // set and onLoadMore never fetches.
        if (unKnown == 0) {
            listType = "following";
        } else if (unKnown == 1) {
            listType = "followers";
        } else if (unKnown == 2) {
            listType = "connections";
        } else if (unKnown == 4) {
            listType = "comments";
            listAdapter.setCommenting();
        }
        if (listType != null) { heading.setText(listType); }
        // Pagination is built last, so that listType is already set when NoPaginate asks for its
        // first page.
        paginationListener();
        return linearLayout;
    }

    private void paginationListener() {
        recyclerView.setHasFixedSize(true);
        noPaginate = NoPaginate.with(recyclerView) .setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(){
                        noPaginate.showLoading(true);
                        // Records count before the increment below, so a failed response can tell
                        // that this load advanced it.
                        previous = count;
                        NetworkInfo isNetwork = linksAddress.networkInfo(fragmentActivity);
                        if (isNetwork != null && isNetwork.isConnected()) {
                            if (listType != null) {
                                // The offset grows in steps of nine: the first call sends 0, the
                                // second 9, the third 18.
                                fetch_following_followers_connections_data(listType, count * 9);
                            }
                            noPaginate.showError(false);
                            // count goes up as soon as the request is queued, not when it
                            // succeeds; onFailure lowers it again.
                            count++;
                        }else {
                            // Offline, count is not incremented, so the next attempt asks for the
                            // same offset.
                            noPaginate.showError(true);
                            noPaginate.showLoading(false);
                            round_linear.setVisibility(View.GONE);
                        }
                    }
                }).setLoadingTriggerThreshold(3).
                setCustomErrorItem(new errorShowingClass()).
                setCustomLoadingItem(new CustomLoadingListItemCreator()).
                build();
    }

    private void editAndReplyListAdapterListener() {
        listAdapter.setLikesOnComment(new listAdapter.likesOnComment() {
            @Override
            public void toggleLikeOnComment(boolean isLike, login login, int pos) {
                // The row is updated before the server replies and is not rolled back afterwards:
                // a comment with 5 likes shows 6 after a like and 4 after an unlike.
                Map<String, String> map = new HashMap<String, String>();
                if (isLike) {
                    login.setCount_person_likes(login.getCount_person_likes() + 1);
                    login.setUserLikes_id(special_id);
                    map.put("insertCommentLikesOnServer", "insert");
                    map.put("user_id", String.valueOf(special_id));
                    map.put("mktime", String.valueOf(new Date().getTime()));
                    map.put("comment_id", String.valueOf(login.getComment_id()));
                }else {
                    login.setCount_person_likes(login.getCount_person_likes() - 1);
                    login.setUserLikes_id(0);
                    map.put("insertCommentLikesOnServer", "delete");
                    map.put("comment_id", String.valueOf(login.getComment_id()));
                    map.put("user_id", String.valueOf(special_id));
                }
                getLikesOnComment(map);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void showTotalLikes(login login, int pos) {
                // Showing who liked a comment is left to the parent, keyed by the comment id and
                // the type "comment".
                parent_of_profile.loadShowCommentLikes(login.getComment_id(), "comment");
            }
        });


        listAdapter.setEditAndReply(new listAdapter.editOrReply() {
            @Override
            public void editAndReply(int position, login login, int activity_name) {
            }
        });
    }

    /**
     * A reply whose body says "failed" is only logged, and a network failure is ignored, so the
     * local like state stays as set.
     */
    private void getLikesOnComment(final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_delete_likes_on_comment(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call,@NonNull Response<success> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getRename().equalsIgnoreCase("failed")) {
                                    Log.i("server_side_error", "" + response);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call,@NonNull Throwable t) {
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 500 marks the speech recognizer result; the first match is read, so the
        // results list must not be empty.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            // Result of the speech recognizer
            if (data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                String spokenText = matches.get(0);
                ((MainActivity) Objects.requireNonNull(getActivity())).setNavigationVisibility(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void goBackPlease() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    parent_of_profile.getBackLayout();
            }
        });
    }


    private void setListAdapterListener() {
        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int id, String username, String name, String profile_pic) {
                 // profile_pic is not passed on; the parent gets only the id, username and name.
                 parent_of_profile.loadProfile(id, username, name);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        // In comments mode the bottom navigation is hidden again on every resume.
        if (unKnown == 4) {
            ((MainActivity) Objects.requireNonNull(getActivity())).setNavigationVisibility(false);
        }
        super.onResume();
    }

    private void fetch_following_followers_connections_data(final String listType, final int offset) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> map = new HashMap<String, String>();
                // The profile's user_id is sent with the list type and the offset; only comments
                // mode adds the viewer's id below.
                map.put("fetch_connections_following_followers", String.valueOf(user_id));
                map.put("get_Following_data", listType);
                map.put("offset", String.valueOf(offset));
                if (unKnown == 4) {
                    map.put("user_id", String.valueOf(special_id));
                }
                serviceApi.fetch_connections_following_followers(map).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call,@NonNull Response<List<login>> response) {
                        // The first-load spinner is hidden on any HTTP response, whether it
                        // succeeded or not.
                        round_linear.setVisibility(View.GONE);
                        List<login> response_data = response.body();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (!response.body().isEmpty()) {
                                    arraylist.addAll(response_data);
                                    listAdapter.notifyDataSetChanged();
                                    // After each comments page, the current size is saved so
                                    // onDestroy can measure later edits against it.
                                    if (unKnown == 4) { presentComment = arraylist.size(); }
                                    noPaginate.showLoading(false);
                                }else {
                                    // An empty page ends pagination, so no later onLoadMore call
                                    // fetches again.
                                    noPaginate.setNoMoreItems(true);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call,@NonNull Throwable t) {
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        round_linear.setVisibility(View.GONE);
                        // Undoes the early increment: with count 2, onLoadMore sets previous 2 and
                        // count 3, a failure restores count to 2, and the retry again requests
                        // offset 18.
                        if (previous < count) {
                            count--;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        if (arraylist != null && !arraylist.isEmpty()) {
            if (unKnown == 4) {
                // The difference between the current size and the size after the last page: with
                // 18 loaded and one row removed through action 2, the parent receives -1.
                int totalSize = arraylist.size() - presentComment;
                parent_of_profile.DestroyShowProfileFolowersData(arraylist, totalSize);
            }
        }
        // Releases the pagination listener from the RecyclerView when the fragment is destroyed.
        noPaginate.unbind();
        super.onDestroy();
    }

    /**
     * action 1 replaces the item at position, action 2 removes it, and any other value only
     * refreshes. position must be a valid index.
     */
    public void changeAdapterValueAtPosition(int position, login data, int action) {
        // Removing and then re-inserting at the same index replaces the row without shifting any
        // other row.
        if (action == 1) {
            arraylist.remove(position);
            arraylist.add(position, data);
        }else if (action == 2) {
            arraylist.remove(position);
        }
        listAdapter.notifyDataSetChanged();
    }

    public void reloadreply(int position, int total) {
        // position must be a valid index into the loaded list.
        arraylist.get(position).setCount_reply(total);
        listAdapter.notifyDataSetChanged();
    }
}
