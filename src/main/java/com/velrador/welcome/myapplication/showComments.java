/*
 * Shows the comments on one image in a RecyclerView, loaded from the server through serviceApi,
 * and passes taps on likes, mentions, hashtags, profiles and edit or reply up to the
 * PhotoOrVideoView parent and its parent_of_profile parent. onCreateView builds the list and
 * adapter, reads the image and comment ids from the arguments, starts the fetch and then wires the
 * adapter listeners. Every change on screen goes the same way: arrayList is mutated, then the
 * adapter is notified. Likes and new comments change the local rows first and reach the server
 * afterwards; a new comment waits at the top with a progress flag until the server returns its
 * comment_id, or is removed. The public methods let other code set a row's reply count, replace or
 * remove a row, or post a comment.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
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
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class showComments extends Fragment {

    /**
     * Set in onAttach and used as the Context for the layout manager, the server service, the
     * local database and toasts.
     */
    private FragmentActivity fragmentActivity;
    private LinearLayoutManager linearLayoutManager;
    private listAdapter listAdapter;
    /**
     * All ids default to 0; onCreateView fills them from the arguments, and a comment_id above 0
     * puts the fragment in single-comment mode.
     */
    private int user_id, image_id, uploaded_image_id, comment_id;
    /**
     * Rows shown by listAdapter; the fragment changes them only through this field and then
     * notifies the adapter.
     */
    private ArrayList<login>arrayList;
    private serviceApi serviceApi;
    /**
     * Holds the most recent comment added locally by loadCommentDataAndSendToServer.
     */
    private login login;
    private String image_url;
    /**
     * Bound to the main looper, so its delayed runnables touch the list and adapter on the UI
     * thread.
     */
    private Handler handler;

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.show_comments,container,false);

        arrayList  = new ArrayList<>();
        //sets the recyclerView
        this.linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        view.setLayoutManager(linearLayoutManager);
        listAdapter = new listAdapter(view,arrayList);
        view.setNestedScrollingEnabled(false);
        view.setAdapter(listAdapter);
        user_id = linksAddress.getUser_id(fragmentActivity);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        handler = new Handler(fragmentActivity.getMainLooper());
        listAdapter.setCommenting();


        // Without arguments the ids stay 0 and image_url stays null; with arguments, a missing
        // "image_url" key gives "false" and missing int keys read as 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            image_id = bundle.getInt("image_id");
            comment_id = bundle.getInt("comment_id");
            image_url = bundle.getString("image_url","false");
            uploaded_image_id = bundle.getInt("uploaded_image_id");
        }

        loadAllComments();
        setListAdapterListener();
        editAndReplyListAdapterListener();
        return view;
    }

    private void loadAllComments(){
        // The thread only enqueues the request; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, where arrayList and the adapter are touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_comments_to_image_id", String.valueOf(image_id));
                // A comment_id above 0 narrows the fetch to that comment and switches the adapter
                // via setReplyingOpposite() before any data arrives.
                if (comment_id>0) {
                    map.put("comment_id", String.valueOf(comment_id));
                    listAdapter.setReplyingOpposite();
                }
                map.put("user_id", String.valueOf(user_id));
                // For image_id 12 and user_id 5 with no comment_id the request carries
                // fetch_comments_to_image_id "12" and user_id "5"; an unsuccessful or empty
                // response leaves the list as it is.
                serviceApi.fetch_connections_following_followers(map).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Rows are appended, so a comment already posted locally stays at the
                            // front.
                            arrayList.addAll(response.body());
                            // In single-comment mode the adapter learns which id to mark, and the
                            // parent, if still there, is asked to scroll, before the redraw.
                            if (comment_id>0){
                                PhotoOrVideoView view = (PhotoOrVideoView) getParentFragment();
                                listAdapter.setComment_id(comment_id);
                                if (view!=null)
                                    view.sendScrollRequest();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        // The toast shows the throwable's message, or "null" when it has none.
                        Toast.makeText(fragmentActivity,""+t.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void editAndReplyListAdapterListener() {
        //sets Likes on comment
        listAdapter.setLikesOnComment(new listAdapter.likesOnComment() {
            @Override
            public void toggleLikeOnComment(boolean isChecked, login login, int position) {
                // The row is updated before the request is sent, so the count changes on screen at
                // once. Example: with 3 likes, checking gives 4 and sets userLikes_id to this
                // user; unchecking gives 2 and resets it to 0.
                Map<String, String> map = new HashMap<>();
                if (isChecked) {
                    //modify live data
                    int like = login.getCount_person_likes();
                    login.setCount_person_likes(like + 1);
                    login.setUserLikes_id(user_id);
                    //modify server
                    map.put("insertCommentLikesOnServer", "insert");
                    // Inserting sends the comment's row id as find_id, both image ids, the image
                    // url, a millisecond timestamp and the comment_id.
                    map.put("user_id", String.valueOf(user_id));
                    map.put("find_id", String.valueOf(login.getId()));
                    map.put("image_id", String.valueOf(image_id));
                    map.put("uploaded_image_id", String.valueOf(uploaded_image_id));
                    map.put("mktime", String.valueOf(new Date().getTime()));
                    map.put("image_url", image_url);
                    map.put("comment_id",String.valueOf(login.getComment_id()));
                } else {
                    //live update
                    int like = login.getCount_person_likes();
                    login.setCount_person_likes(like - 1);
                    login.setUserLikes_id(0);
                    //modify server
                    map.put("insertCommentLikesOnServer", "delete");
                    // Deleting needs only the comment_id and user_id.
                    map.put("comment_id",String.valueOf(login.getComment_id()));
                    map.put("user_id", String.valueOf(user_id));
                }
                // The whole list is redrawn; position is not used.
                listAdapter.notifyDataSetChanged();
                sendLikesOnComment(map);
            }

            @Override
            public void showTotalLikes(login login, int position) {
                // The grandparent is reached through the parent; if either getParentFragment
                // returns null the tap does nothing, and a parent of another type fails the cast.
                PhotoOrVideoView view = (PhotoOrVideoView) getParentFragment();
                if (view!=null) {
                    parent_of_profile parentOfProfile = (parent_of_profile) view.getParentFragment();
                    if (parentOfProfile!=null)
                        parentOfProfile.loadShowCommentLikes(login.getComment_id(),"comment");
                }
            }
        });
        listAdapter.setEditAndReply(new listAdapter.editOrReply() {
            @Override
            public void editAndReply(int editOrReply, login login, int position) {
                // Hands the editOrReply code, the row, its position and this fragment's image ids
                // and url to parent_of_profile.
                PhotoOrVideoView view = (PhotoOrVideoView) getParentFragment();
                if (view!=null) {
                    parent_of_profile parentOfProfile = (parent_of_profile) view.getParentFragment();
                    if (parentOfProfile!=null)
                        parentOfProfile.loadEditAndReplyOfCommentFragment(editOrReply,login,1,position,image_url,image_id,uploaded_image_id);
                }
            }
        });
    }

    /**
     * The server's answer is only logged when it reads "failed", and a network failure is ignored,
     * so the local count stays as toggleLikeOnComment set it.
     */
    private void sendLikesOnComment(final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.insert_delete_likes_on_comment(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body()!=null) {
                            if (response.body().getRename().equalsIgnoreCase("failed")){
                                Log.i("server_side_error",""+response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    private void setListAdapterListener() {
        listAdapter.sethashTag(new listAdapter.hashTags() {
            @Override
            public void hashTags(String type, String name) {
                // A null target is ignored. type selects "mention" or "hashTag",
                // case-insensitively; any other value does nothing.
                if (name == null) return;

                // Same two-level lookup as the other listeners; a missing parent or grandparent
                // ends the tap.
                PhotoOrVideoView view = (PhotoOrVideoView) getParentFragment();

                if (view!=null) {
                    parent_of_profile parentOfProfile = (parent_of_profile) view.getParentFragment();
                    if (parentOfProfile==null) return;
                    if(type!=null && type.equalsIgnoreCase("mention")){
                        // Mentions go to hashTagClass together with the grandparent, while
                        // hashtags open the hashtag layout on it directly.
                        hashTagClass.getMentionClasses(name,fragmentActivity,parentOfProfile);

                    //shows the hashTagLayout fragment
                    }else if (type!=null && type.equalsIgnoreCase("hashTag"))
                        parentOfProfile.loadHashTagLayout(name, null);
                }
            }
        });

        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int userId, String username, String fullName, String profile_pic) {
                // Opens the touched user's profile through PhotoOrVideoView with the id, username
                // and full name.
                PhotoOrVideoView view = (PhotoOrVideoView) getParentFragment();
                if (view == null) return;
                view.loadProfile(userId,username,fullName);
            }
        });
    }

    //modify it after reload the reply of the particular comment
    public void reloadreply(int pos, int replyCount) {
        // pos must be a valid index in arrayList, otherwise get throws IndexOutOfBoundsException.
        login login = arrayList.get(pos);
        login.setCount_reply(replyCount);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * switcher 1 swaps the row at ListPosition for data, 2 removes it, and any other value only
     * redraws. Example: rows [a, b, c] with ListPosition 1 become [a, data, c] for 1 and [a, c]
     * for 2.
     */
    public void changeAdapterValueAtPosition(int ListPosition, login data, int switcher) {
        if (switcher==1) {
            arrayList.remove(ListPosition);
            arrayList.add(ListPosition, data);
        }else if(switcher==2){
            arrayList.remove(ListPosition);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the request fields, puts a pending row at the top of the list, starts the upload,
     * then redraws after a short delay. Here find_id carries uploaded_image_id, whereas the like
     * request sends the comment's row id.
     */
    public void loadCommentDataAndSendToServer(final String comment) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(user_id));
        map.put("image_id", String.valueOf(image_id));
        map.put("image_url",image_url);
        map.put("find_id", String.valueOf(uploaded_image_id));
        map.put("mktime", String.valueOf(new Date().getTime()));
        map.put("commenting_more_text_on_server", comment);
        // Scrolls to the last row as it stands before the new row is added.
        linearLayoutManager.scrollToPosition(arrayList.size()-1);
        sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
        // The pending row's name, username and picture come from the local account record for
        // user_id.
        loginSqliteTable sqliteTable = sqliteManager.getSpecialId(String.valueOf(user_id));
        sqliteManager.close();

        //local entry shown with progress until the server returns its comment_id (removed if not stored)
        login = new login();
        login.setId(user_id);
        login.setProfile_pic(sqliteTable.getProfile_pic());
        login.setName(sqliteTable.getName());
        login.setUsername(sqliteTable.getUsername());
        login.setComment_text(comment);
        login.setMktime(String.valueOf(new Date().getTime()));
        login.setNotShowHighlight(true);
        login.setShownProgress(true);
        // Index 0 places the pending row ahead of every fetched row.
        arrayList.add(0,login);
        writeCommentOnServer(map,comment,login);
        // After 100 ms, when every item already has a child view the whole list is redrawn;
        // otherwise an insertion is announced at the last index.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linearLayoutManager.getChildCount() >= linearLayoutManager.getItemCount()){
                    listAdapter.notifyDataSetChanged();
                }else {
                    listAdapter.notifyItemInserted(arrayList.size() - 1);
                }
            }
        },100);
    }



    private void writeCommentOnServer(final Map<String, String> map , final String comment, final login login) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Mentions are words, split on single spaces, that start with "@", minus that
                // sign, so "nice @ann and @bob!" gives ["ann", "bob!"]; a non-empty list selects
                // the endpoint that also takes the mention names.
                String[] split = comment.split(" ");
                final Call<success> call;
                ArrayList<String> mentionList = new ArrayList<>();
                for (String string : split) {
                    if (string != null && string.startsWith("@")) {
                        mentionList.add(string.substring(1));
                    }
                }

                if (!mentionList.isEmpty())
                    call = serviceApi.insert_commenting(map, mentionList);
                else
                    call = serviceApi.insert_commenting_without_mention(map);


                call.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull final Response<success> response) {
                        // The new comment_id arrives as text; any other answer ("failed") counts as a
                        // failure.
                        if (response.isSuccessful() && response.body()!=null && (""+response.body().getRename()).matches("\\d+")){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // It is applied to this comment's own entry one second after
                                    // the response.
                                    login.setComment_id(Integer.parseInt(response.body().getRename()));
                                    login.setShownProgress(false);
                                    listAdapter.notifyDataSetChanged();
                                }
                            },1000);
                        }else{
                            Log.i("server_side_error",""+response);
                            // A non-numeric answer takes the same path as a network error, with
                            // "comment not sent" as the message.
                            onFailure(call, new IOException("comment not sent"));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        // The entry that was never stored leaves the list, and the error is shown.
                        arrayList.remove(login);
                        listAdapter.notifyDataSetChanged();
                        Toast.makeText(fragmentActivity,""+t.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // linearLayoutManager is read by loadCommentDataAndSendToServer and its delayed redraw,
        // which rely on onCreateView having set it.
        this.linearLayoutManager = null;
        super.onDestroy();
    }
}
