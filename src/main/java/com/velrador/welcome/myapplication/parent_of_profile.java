/*
 * Hosts a stack of screens inside one FrameLayout by using its child fragment manager.
 * onCreateView picks the first screen from the arguments: the user's own profile or another user's
 * profile. Most load methods then hide the current top child, add a new one and put that step on
 * the back stack, so popping it shows the hidden screen again. getBackLayout and goLastFragment
 * unwind that stack. Several fields keep the last photo view, follower list and reply screen that
 * were created, so later forwarding calls need the matching load method to run first, and every
 * load method needs onCreateView to have run.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Objects;

public class parent_of_profile extends Fragment {
   /**
    * Set through setListener. getSuccess fires only when this is set before onCreateView and that
    * view is built fresh rather than restored.
    */
   private afterInflate afterInflate;
    /**
     * Replaced by each load_manage_of_data call and never cleared here, so once any photo view has
     * been created, the forwarding methods always choose it.
     */
    private PhotoOrVideoView photoOrVideoView;
    /**
     * Its id is the container for every child screen. onDestroy sets it to null, so load methods
     * called after that fail on the id lookup.
     */
    private FrameLayout frameLayout;
    /**
     * Refreshed from linksAddress in every onCreateView. It is compared with search_id and with
     * loadProfile's argument to choose between myProfile and profile.
     */
    private int user_id;
    /**
     * Copied into the photo view's arguments. It is 0 unless setCommentId runs before
     * load_manage_of_data.
     */
    private int comment_id;
    /**
     * The cast in onAttach requires a FragmentActivity host. It is used later for preferences and
     * toolbar calls.
     */
    private FragmentActivity activity;
    /**
     * transferReplyData and reloadReplyCommentsInNumber use this without a null check, so
     * loadEditAndReplyOfCommentFragment must run first.
     */
    private replyOrEditComment replyOrEditComment;
   protected edit_of_reply_comment edit_of_reply_comment;
    /**
     * Set by loadFollowersData even when no screen is added. whenDestroyreplyOrEdit forwards only
     * while this is still null.
     */
    private showProfileFollowersData showProfileFollowersData;
    @Override
    public void onAttach(Context context) {
        activity= (FragmentActivity) context;
        super.onAttach(context);
    }

    public void setCommentId(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setListener(afterInflate listener){
        this.afterInflate=listener;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState ) {
        SharedPreferences.Editor editor=activity.getSharedPreferences("optieagle",Context.MODE_PRIVATE).edit();
        Bundle bundle=getArguments();
        editor.apply();
        // Read on every view creation, so a change of the stored user takes effect at the next
        // recreation.
        user_id=linksAddress.getUser_id(activity);
        // Inflated with attachToRoot false because the caller attaches the returned view.
        frameLayout=(FrameLayout)inflater.inflate(R.layout.fragment_parent_of_profile,container,false);
        // A recreated view keeps the screens the child manager restored, so nothing is added again.
        boolean restored=getChildFragmentManager().findFragmentById(frameLayout.getId())!=null;
        // With no arguments no first screen is added. Later load methods that require a current
        // child would then throw, except loadErrorFragment.
        if(bundle!=null && !restored){
            // Defaults to -1 when the key is absent. A user id other than -1 then falls through to
            // the profile branch with user id -1.
            int search_id=bundle.getInt("search_id",-1);
            myProfile myProfile=new myProfile();
            // While a visible fragment tagged "person" exists in the activity's manager, the own
            // profile is shown whatever search_id holds.
            if( activity.getSupportFragmentManager().findFragmentByTag("person")!=null && activity.getSupportFragmentManager().findFragmentByTag("person").isVisible()){
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(),myProfile,"myProfile").addToBackStack(null).commit();
            }
            else if (search_id==user_id) {
                // Example: a stored user id of 7 and a search_id of 7 show myProfile instead of
                // the other-user profile.
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(), myProfile,"myProfile").addToBackStack(null).commit();
            }
            else {
                // The other-user screen is also tagged "myProfile". Later lookups by that tag
                // therefore find whichever profile screen was added first.
                profile profile1=new profile();
                String username=bundle.getString("username","something went wrong");
                String name=bundle.getString("name","false");

                // commit only schedules the transaction, so the arguments set just below still
                // reach the profile before it is attached.
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(), profile1,"myProfile")
                        .addToBackStack(null)
                        .commit();
                Bundle args=new Bundle();
                args.putInt("user_id",search_id);
                args.putString("username",username);
                args.putString("name",name);
                profile1.setArguments(args);
            }
        }
        // Skipped on a restored view, so the listener runs once per fresh stack rather than on
        // each recreation.
        if(afterInflate!=null && !restored){
            afterInflate.getSuccess();
        }
        return frameLayout;
    }

    /**
     * A position of 0 or more hides the current top child and throws if the container is empty. A
     * position of -1 stacks the photo view without hiding anything. Below -1 nothing is added, yet
     * the field is still replaced and youveGotMail still receives the data.
     */
    public void load_manage_of_data(String body,int image_id,int uploaded_id,int position){
        photoOrVideoView=new PhotoOrVideoView();
        if(position>-1) {
            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(), photoOrVideoView, "photoView").addToBackStack(null).commit();
        }
        else if(position==-1){
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(),photoOrVideoView,"photoView").addToBackStack(null).commit();
        }
        Bundle bundle=new Bundle();
        bundle.putInt("comment_id",comment_id);
        photoOrVideoView.setArguments(bundle);
        // The data is handed over by a direct call while the add is still pending, not through the
        // arguments bundle.
        photoOrVideoView.youveGotMail(body,image_id,uploaded_id,position);
    }

    /**
     * For the user's own id a new myProfile without arguments is stacked. profile1 is still built
     * and given the bundle, but it is never added in that case.
     */
    public void loadProfile(int user_id, String username, String name) {
            profile profile1=new profile();
            if(user_id==this.user_id){
                getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),new myProfile(),"myProfile").addToBackStack(null).commit();
            }
            else {

                getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(), profile1, "myProfile").addToBackStack(null).commit();
            }
            Bundle bundle=new Bundle();
            bundle.putInt("user_id",user_id);
            bundle.putString("username",username);
            bundle.putString("name",name);
            profile1.setArguments(bundle);
    }



    public void loadErrorFragment(String data,boolean isPresent){
        // When isPresent is true, the current top entry is dropped at once, before the error
        // screen is stacked, so the screen left under it (if any) is the one hidden.
        if(isPresent){
            // The immediate pop runs at once, so the lookup just below already sees the screen
            // that was under the dropped one.
            getChildFragmentManager().popBackStackImmediate();
        }
        emptyFragment emptyFragment=new emptyFragment();
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        // Unlike the other load methods, an empty container is allowed here: the error screen is
        // then added with nothing hidden.
        if(getChildFragmentManager().findFragmentById(this.frameLayout.getId())!=null){
            transaction.hide(getChildFragmentManager().findFragmentById(this.frameLayout.getId()));
        }
        transaction.add(frameLayout.getId(),emptyFragment,"emptyFragment").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putString("username",data);
        emptyFragment.setArguments(bundle);
    }

    @Override
    public void onDestroy() {
        frameLayout=null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The toolbar is hidden only when this host is nested in a parent fragment that is
        // visible. With no parent, nothing changes.
        if(this.getParentFragment()!=null){
            if(this.getParentFragment().isVisible()){
                linksAddress.hide_toolbar(activity);
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {

        // Under a search parent the toolbar stays hidden on stop. Under any other visible parent
        // it is shown again.
        if(getParentFragment() instanceof search){
            linksAddress.hide_toolbar(activity);
        }
        else if(this.getParentFragment()!=null){
            if(this.getParentFragment().isVisible()){
                linksAddress.show_toolbar(activity);
            }
        }
        super.onStop();
    }

        /**
         * Hides the current top child and stacks the comment list with the image id, URL and
         * uploaded id it needs.
         */
        public void setLoadMoreComments(int image_id,String url,int uploaded_image_id){
        load_more_comments load_more_comments=new load_more_comments();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),load_more_comments,"load_more_comments").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("image_id",image_id);
        bundle.putString("image_url",url);
        bundle.putInt("uploaded_image_id",uploaded_image_id);
        load_more_comments.setArguments(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * popBackStack only queues pops, so the count does not shrink during the loop. Example: 4
     * entries queue 3 pops, leaving the first screen.
     */
    public void goLastFragment(){
        FragmentManager fragmentManager=this.getChildFragmentManager();
        for (int i=0;i<fragmentManager.getBackStackEntryCount()-1;i++){
            fragmentManager.popBackStack();
        }
    }


    /**
     * With more than one entry, one pop is queued here. With exactly one, the parent fragment's
     * manager pops instead, which takes away this host's own step.
     */
    public int getBackLayout(){
        FragmentManager fragmentManager=this.getChildFragmentManager();
        if(fragmentManager.getBackStackEntryCount()>1){
            fragmentManager.popBackStack();
        }
        else if(fragmentManager.getBackStackEntryCount()==1){
            if(this.getParentFragment()!=null){
                this.getParentFragment().getChildFragmentManager().popBackStack();
            }
        }

        // Read right after a queued pop, so it reports the count before that pop. Example: 3
        // entries queue a pop and return 3.
        return fragmentManager.getBackStackEntryCount();
    }
    /**
     * A likeOrComment of 0 hides the top child before adding. A value of 1 adds on top without
     * hiding. Any other value adds nothing. The id is stored under "image_id".
     */
    public void load_all_likes(int comment_id,int likeOrComment){
        LikesOrComment likesOrComment=new LikesOrComment();
        if(likeOrComment==0) {
            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(), likesOrComment, "likesOrComment").addToBackStack(null).commit();
            Bundle bundle = new Bundle();
            bundle.putInt("image_id", comment_id);
            likesOrComment.setArguments(bundle);
        }
        else if(likeOrComment==1){
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(),likesOrComment,"likesOrComment").addToBackStack(null).commit();
            Bundle bundle = new Bundle();
            bundle.putInt("image_id", comment_id);
            likesOrComment.setArguments(bundle);
        }
    }
    /**
     * Hides the current top child and passes the id to the share screen under "image_id".
     */
    public void load_share_fragment(int comment_id){
        share_fragment share_fragment=new share_fragment();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),share_fragment,"share_fragment").addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putInt("image_id", comment_id);
        share_fragment.setArguments(bundle);
    }
    /**
     * unKnown 0, 1 or 2 hides the screen tagged "myProfile", and 4 hides the one tagged
     * "photoView". Other values, such as 3, add nothing but still set the field and its arguments.
     */
    public void loadFollowersData(int user_id,int unKnown){
        showProfileFollowersData=new showProfileFollowersData();
      if(unKnown==0 || unKnown==1|| unKnown==2 ){
          getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("myProfile"))).add(frameLayout.getId(),showProfileFollowersData,"showProfileFollowersData").addToBackStack(null).commit();
      }
      else if(unKnown==4){
          getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("photoView"))).add(frameLayout.getId(),showProfileFollowersData,"showProfileFollowersData").addToBackStack(null).commit();
      }
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",user_id);
        bundle.putInt("unKnown",unKnown);
         showProfileFollowersData.setArguments(bundle);
    }
    /**
     * The values are pushed straight into the new screen while its add is pending.
     * setValueOnEditText takes bio before cover_pic and profile_pic, unlike this method's
     * parameter order.
     */
    public void updateInformation(String name,String username, String cover_pic, String profile_pic,String bio,String website,String gender){
        updateInformation updateInformation=new updateInformation();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("myProfile"))).add(frameLayout.getId(),updateInformation,"updateInformation").addToBackStack(null).commit();
        updateInformation.setValueOnEditText(name,username,bio,cover_pic,profile_pic,website,gender);
        updateInformation.setListener(new updateInformation.ChangeInformation() {
            @Override
            public void changeDataLoadHere(String name, String username, String bio,String website,String profile_pic,String cover_pic,String gender) {
                // The values reported back are ignored. Saving only pops the edit screen, which
                // shows the profile under it again.
                getChildFragmentManager().popBackStack();
            }
        });
    }


    /**
     * The user_id is stored under "image_id" and the picture under "image_url". The new screen is
     * kept in the field for the later reply forwarding calls.
     */
    public void loadEditAndReplyOfCommentFragment(int unKnown, login login, int loveChecked, int position, String profile_picture, int user_id, int uploaded_picture_id) {
        replyOrEditComment =new replyOrEditComment();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(), replyOrEditComment,"replyOrEditComment").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putParcelable("login",login);
        bundle.putInt("unKnown",unKnown);
        bundle.putInt("position",position);
        bundle.putString("image_url",profile_picture);
        bundle.putInt("image_id",user_id);
        bundle.putInt("uploaded_image_id",uploaded_picture_id);
        replyOrEditComment.setArguments(bundle);
    }
    public interface afterInflate{
        void getSuccess();
    }

    /**
     * A photo view, if one was ever created, takes priority. Otherwise the follower list receives
     * the data, so one of the two must have been loaded before this call.
     */
    public void transferPositionAndLogin(int position,login login,int unKnown){
        if(photoOrVideoView!=null) {
            photoOrVideoView.changeAdapterValueAtPosition(position,login,unKnown);
        }
        else {
            showProfileFollowersData.changeAdapterValueAtPosition(position,login,unKnown);
        }

    }
    /**
     * Forwards the reload only when no follower list has been created and a photo view exists. In
     * every other case it does nothing.
     */
    public void whenDestroyreplyOrEdit(int position,int unKnown){
        if(showProfileFollowersData==null){
            if(photoOrVideoView!=null){
                photoOrVideoView.reloadreply(position,unKnown);
            }
        }
    }

    /**
     * Hides the screen tagged "replyOrEditComment", so that screen must be present. reply_count is
     * passed under "previousPosition".
     */
    public void loadeditOfReplyComment(login login, int position, int reply_count) {
            edit_of_reply_comment=new edit_of_reply_comment();
            getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("replyOrEditComment"))).add(frameLayout.getId(),edit_of_reply_comment,"edit_of_reply_comment").addToBackStack(null).commit();
            Bundle bundle=new Bundle();
        bundle.putParcelable("login",login);
        bundle.putInt("position",position);
        bundle.putInt("previousPosition",reply_count);
        edit_of_reply_comment.setArguments(bundle);

    }

    public void transferReplyData(int position, login login, int reply_count) {
        replyOrEditComment.setPositionOfeditOfProfile(position,login,reply_count);
    }

    public void reloadReplyCommentsInNumber() {
               replyOrEditComment.reloadCountOfReply();
    }

    /**
     * Hides whatever child is on top. The reply variant below instead hides the reply screen by
     * its tag.
     */
    public void loadShowCommentLikes(int comment_id, String type) {
            showCommentLikes showCommentLikes=new showCommentLikes();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),showCommentLikes,"showCommentLikes").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("comment_or_reply_id",comment_id);
        bundle.putString("unknown",type);
        showCommentLikes.setArguments(bundle);
    }

    /**
     * Hides the screen tagged "replyOrEditComment" even when another screen is on top of it.
     */
    public void loadReplyShowCommentLikes(int comment_id, String type) {
        showCommentLikes showCommentLikes=new showCommentLikes();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("replyOrEditComment"))).add(frameLayout.getId(),showCommentLikes,"showCommentLikes").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("comment_or_reply_id",comment_id);
        bundle.putString("unknown",type);
        showCommentLikes.setArguments(bundle);

    }

    /**
     * The follower data reaches the photo view only when one was created. Otherwise the call does
     * nothing.
     */
    public void DestroyShowProfileFolowersData(ArrayList<login> login, int unKnown) {
        if(photoOrVideoView!=null) {
             photoOrVideoView.loadCommentwhenDestroyShowProfileFollowersData(login,unKnown);
        }
    }

    /**
     * Looks the profile up by tag, so nothing happens when no profile screen is present.
     */
    public void OnDestroyPhotoOrVideoView(int position) {
              myProfile myProfile= (myProfile) getChildFragmentManager().findFragmentByTag("myProfile");
              if(myProfile!=null){
                   myProfile.OnDestroyPhotoOrVideoView(position);
              }
    }

    /**
     * Hides the profile screen by its tag and stacks the saved list with no arguments.
     */
    public void loadSaved_profile_loved_data() {
        savedProfileLoved savedProfileLoved=new savedProfileLoved();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("myProfile"))).add(frameLayout.getId(),savedProfileLoved,"savedProfileLoved").addToBackStack(null).commit();

    }

    /**
     * The "images" key is left out of the bundle when url is null.
     */
    public void loadHashTagLayout(String hashTag, String url) {
        tagAttach tagAttach=new tagAttach();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),tagAttach,"tagAttach").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putString("hash",hashTag);
        if(url!=null) {
            bundle.putString("images", url);
        }
        tagAttach.setArguments(bundle);
    }

    /**
     * Hides the current top child and passes the path as "data_name" along with the ids and
     * position.
     */
    public void showAllImages(String path, int uploaded_id,int image_id,int position) {
            showAllPhoto showAllPhoto=new showAllPhoto();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),showAllPhoto,"showAllPhoto").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putString("data_name",path);
        bundle.putInt("uploaded_id",uploaded_id);
        bundle.putInt("image_id",image_id);
        bundle.putInt("position",position);
        showAllPhoto.setArguments(bundle);
    }

    /**
     * Hides the current top child and passes only the user id to the tag screen.
     */
    public void loadTagsUserClass(int user_id) {
          tagsUses tagsUses=new tagsUses();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),tagsUses,"tagsUses").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",user_id);
        tagsUses.setArguments(bundle);
    }

    /**
     * The boolean is stored under "unKnown" for the connections screen.
     */
    public void showConnectionData(int user_id, boolean hideOrShowRequest) {
        myConnections myConnections=new myConnections();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),myConnections,"myConnections").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",user_id);
        bundle.putBoolean("unKnown",hideOrShowRequest);
        myConnections.setArguments(bundle);
    }

    /**
     * Hides the current top child and passes only the user id to the recovery list.
     */
    public void recover_post(int user_id) {
        recover_post recover_post=new recover_post();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),recover_post,"recover_post").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",user_id);
        recover_post.setArguments(bundle);
    }

    /**
     * Sets "is_show_recover" to true together with the post's URL, id, position and user id.
     */
    public void show_recover_data(String url, int image_id, int position,int user_id) {
        show_recover_data show_recover_data=new show_recover_data();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),show_recover_data,"show_recover_data").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putBoolean("is_show_recover",true);
        bundle.putInt("image_id",image_id);
        bundle.putString("url",url);
        bundle.putInt("position",position);
        bundle.putInt("user_id",user_id);
        show_recover_data.setArguments(bundle);
    }

    public void setEditPost(String status, int postId) {
        editPost editPost=new editPost();
        // The edit screen is tagged "show_recover_data", so a lookup by that tag may return either
        // the edit screen or the recovery screen.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(this.frameLayout.getId()))).add(frameLayout.getId(),editPost,"show_recover_data").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putString("fullStatus",status);
        bundle.putInt("image_id",postId);
        editPost.setArguments(bundle);
    }

    /**
     * Requires a photo view created earlier by load_manage_of_data.
     */
    public void changeEditText(String status) {
        photoOrVideoView.loadNewStatus(status);
    }
}
