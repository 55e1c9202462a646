/*
 * Acts as a container whose child FragmentManager stacks screens in one FrameLayout.
 * LoadNotificationData is added first and stays at the bottom. A parent_of_profile for a profile,
 * or for a photo or video view, is added above it, with the current child hidden, and each step
 * goes on the back stack. pressedBack and reselectOption pop that stack, and onHiddenChanged shows
 * or hides the toolbar depending on what is on top. launch_method, url, image_id and user_id carry
 * a photo or video request until the new parent_of_profile reports it is inflated.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

public class Notification extends Fragment {
    private FragmentActivity  fragmentActivity;
    private SharedPreferences sharedPreferences;
    private FrameLayout frameLayout;
    private int user_id;
    /**
     * launch_method is "parent_of_profile" only after loadPhotoOrVideoView.
     * setParentOfProfileFragment resets it to "" so a plain profile load does not start the photo
     * or video setup.
     */
    private String url,image_id,launch_method="";
    public Notification() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       frameLayout=(FrameLayout) inflater.inflate(R.layout.fragment_notification,container,false);
       final LoadNotificationData loadNotificationData=new LoadNotificationData();
       linksAddress.show_toolbar(fragmentActivity);
       // The list goes on the back stack, so a count of 1 means only the list is present. A view made
       // again (its children restored) keeps the list it has.
       if (getChildFragmentManager().findFragmentById(frameLayout.getId()) == null)
           getChildFragmentManager().beginTransaction().add(frameLayout.getId(),loadNotificationData,"loadNotificationData").addToBackStack(null).commit();
       // Private preferences holding the "notice" flag, which pressedBack clears.
       sharedPreferences=fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);

        return frameLayout;
    }


    public void setParentOfProfileFragment(int search_id,String name,String member_name){
        parent_of_profile parentOfProfile=new parent_of_profile();
        // The child currently in the container is hidden rather than replaced, so popping this
        // entry shows it again with its state kept. The parent_of_profile tag lets pressedBack and
        // onHiddenChanged find it.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(),parentOfProfile,"parent_of_profile").addToBackStack(null).commit();
        Bundle bundle=new Bundle();
        bundle.putInt("search_id",search_id);
        bundle.putString("username",name);
        bundle.putString("name",member_name);
        parentOfProfile.setArguments(bundle);
        launch_method="";
        setParent_of_profile_Listener(parentOfProfile);

    }

    public void reselectOption(){
       FragmentManager fragmentManager=getChildFragmentManager();

       // Pops all entries but one, leaving the notification list. Example: a count of 3 (list,
       // profile, photo) pops twice.
       int count=fragmentManager.getBackStackEntryCount();
       for(int i=0;i<(count-1);i++)
           fragmentManager.popBackStack();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        FragmentManager fragmentManager=getChildFragmentManager();
        boolean profileOrUploadShown=false;
        linksAddress.show_toolbar(fragmentActivity);

        // True when a profile or upload screen is present and visible on top.
        if ((fragmentManager.findFragmentByTag("parent_of_profile")!=null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible())||(fragmentManager.findFragmentByTag("upload")!=null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible())) {

           profileOrUploadShown=true;

           }
           // The toolbar is hidden only when this fragment is being shown with a profile or upload
           // screen on top; every other case shows it.
           if(profileOrUploadShown && !hidden){
               linksAddress.hide_toolbar(fragmentActivity);
           }
           else{
               linksAddress.show_toolbar(fragmentActivity);
           }



        super.onHiddenChanged(hidden);
    }

    /**
     * Returns the back-stack count read right after the pop request. popBackStack is asynchronous,
     * so the count can still include the entry being popped.
     */
    public int pressedBack(){
        FragmentManager fragmentManager=getChildFragmentManager();
        if(fragmentManager.findFragmentByTag("parent_of_profile")!=null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {
            parent_of_profile parentOfProfile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");

            if (parentOfProfile != null) {
                parentOfProfile.getBackLayout();
            }
        }
        else if(fragmentManager.findFragmentByTag("upload")!=null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()){
            uploadFragmentPage uploadFragmentPage= (uploadFragmentPage) fragmentManager.findFragmentByTag("upload");
            // The upload page decides: a result of 1 means it is done and its entry is popped; any
            // other value leaves it to handle the press itself.
            int pressed_state=uploadFragmentPage!=null?uploadFragmentPage.pressedBack():0;
            if(pressed_state==1){
                    fragmentManager.popBackStack();
            }
        }
        else{
        int count=fragmentManager.getBackStackEntryCount();
         // The bottom entry (the list) is never popped here.
         if(count>1)
              fragmentManager.popBackStack();
          }
        // The "notice" flag is cleared on every back press, whichever branch ran.
        if(sharedPreferences.getBoolean("notice",false)){
            SharedPreferences.Editor editSchedule=sharedPreferences.edit();
            editSchedule.putBoolean("notice",false);
            editSchedule.apply();
        }
        return fragmentManager.getBackStackEntryCount();
    }
    public void loadPhotoOrVideoView(String url,String image_id,int user_id,int comment_id){
        final  parent_of_profile parentOfProfile=new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(),parentOfProfile,"parent_of_profile").addToBackStack(null).commit();
        this.url=url;
        this.image_id=image_id;
        this.user_id=user_id;
        parentOfProfile.setCommentId(comment_id);
        // Marks this parent_of_profile for photo or video setup once its view reports it is
        // inflated.
        launch_method="parent_of_profile";
        setParent_of_profile_Listener(parentOfProfile);

    }

    private void setParent_of_profile_Listener(final parent_of_profile parentOfProfile){
        parentOfProfile.setListener(new parent_of_profile.afterInflate() {
            @Override
            public void getSuccess() {
                // The callback reads the shared fields when it fires, so a newer
                // loadPhotoOrVideoView before inflation makes it use the newer url, image_id and
                // user_id.
                if(launch_method!=null && launch_method.equalsIgnoreCase("parent_of_profile")){
                    parent_of_profile_parent.methodsOfPhotoOrVideoView(url,image_id,user_id,parentOfProfile);
                }
            }
        });
    }



}
