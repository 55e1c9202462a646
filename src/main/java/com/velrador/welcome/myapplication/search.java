/*
 * Hosts a stack of child fragments inside its frame. A search_box sits at the bottom, and profile,
 * upload and photo pages are pushed on top by hiding the current top fragment and adding the new
 * one to the back stack. Openings that go through a profile page store launch_method, image_id,
 * url and search_id in fields. The afterInflate listener reads them once the page is ready and
 * picks which loader to call. pressedBack walks the stack back one step at a time, and
 * reselectOption goes straight down to the search box.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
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

public class search extends Fragment {
    private FragmentActivity fragmentActivity;
    private String url;
    private FrameLayout frameLayout;
    private int image_id;
    private int search_id;
    private String launch_method;

    public search() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment instance, and with it these fields, is kept when the activity is recreated.
        setRetainInstance(true);
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_search, container, false);

        // A new search_box is built on every view creation, but it is added only while the
        // container is empty.
        final search_box search_box = new search_box();

        linksAddress.hide_toolbar(fragmentActivity);

        // search_box is the first back-stack entry. reselectOption and pressedBack both keep that
        // entry. A view made again (the child stack kept or restored) already has it.
        if (getChildFragmentManager().findFragmentById(R.id.frame_of_search) == null)
            getChildFragmentManager().beginTransaction().add(R.id.frame_of_search, search_box,"search_box").addToBackStack(null).commit();

        fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);

        // Tapping a result pushes a parent_of_profile for it. Setting its arguments after commit
        // works because commit only schedules the transaction.
        search_box.setListener(new search_box.Listener() {
            @Override
            public void onClick(int id,String username,String name) {
                parent_of_profile parent_of_profile = new parent_of_profile();

                 // requireNonNull throws if no fragment is found for frameLayout's id, so the
                 // container must already hold one before anything is pushed.
                 getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(R.id.frame_of_search, parent_of_profile,"parent_of_profile").addToBackStack(null).commit();
                Bundle bundle = new Bundle();
                bundle.putInt("search_id",id);
                bundle.putString("username",username);
                bundle.putString("name",name);
                parent_of_profile.setArguments(bundle);
            }
        });


        return frameLayout;
    }


    /**
     * Pops every entry except the first one, the search_box entry. popBackStack only schedules
     * each pop, so the count the loop reads stays fixed; with 3 entries the loop runs twice.
     */
    public void reselectOption() {
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++) {

           fragmentManager.popBackStack();
        }


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Every branch below hides the toolbar, so it ends up hidden whether this fragment is
        // shown or hidden and whatever child is open.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment parent_of_profile_fragment = fragmentManager.findFragmentByTag("parent_of_profile");
        Fragment upload = fragmentManager.findFragmentByTag("upload");
        linksAddress.hide_toolbar(fragmentActivity);
        boolean isOtherFragmentOpen = false;
        if (parent_of_profile_fragment != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {
                isOtherFragmentOpen = true;
        }

        if (upload != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()) {
            isOtherFragmentOpen = true;
        }

        if (isOtherFragmentOpen && !hidden) {
            linksAddress.hide_toolbar(fragmentActivity);

        }

        else {
            linksAddress.hide_toolbar(fragmentActivity);

        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Checks the visible child in order: profile, upload, search box; otherwise it pops. It
     * returns 5 when the search box closed its results, otherwise the entry count read at that
     * moment. Because popBackStack is asynchronous, that count still includes a pop just
     * scheduled; with 2 entries and a pop, it returns 2.
     */
    public  int pressedBack() {


        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {

            parent_of_profile parent_of_profile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");

            if (parent_of_profile != null) {
                // The profile page handles its own back step, and nothing is popped here.
                parent_of_profile.getBackLayout();
            }
        }
        else if (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()) {

            uploadFragmentPage uploadFragmentPage = (uploadFragmentPage) fragmentManager.findFragmentByTag("upload");

            int count = 0;
            if (uploadFragmentPage != null) {
                count = uploadFragmentPage.pressedBack();
            }

            // The upload page is popped only when its own back handling returns 1.
            if (count == 1) {
                fragmentManager.popBackStack();
            }
        }
        else if (fragmentManager.findFragmentByTag("search_box") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("search_box")).isVisible()) {
            search_box search_box = (search_box) fragmentManager.findFragmentByTag("search_box");

            boolean closedResults = false;

            if (search_box != null) {
                closedResults = search_box.closeResultsOnBack();
            }

            if (closedResults) {
                return 5;
            }

        }
        else if (fragmentManager.getBackStackEntryCount() > 1){
            fragmentManager.popBackStack();
        }

        return fragmentManager.getBackStackEntryCount();

    }

    /**
     * Stores the post's url and ids for the listener, which calls load_manage_of_data once the
     * page is ready.
     */
    public void openPostOnPhotoView(String image_url, home_bean_class home_bean_class) {


        parent_of_profile parent_of_profile = new parent_of_profile();

        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile,"parent_of_profile").addToBackStack(null).commit();
        image_id = home_bean_class.getImage_id();

        url = image_url;

        search_id  = home_bean_class.getUpload_id();

        launch_method = "photoOrVideoView";

        setParent_of_profile_Listener(parent_of_profile);
    }


    /**
     * The arguments are reordered to match setParentOfProfileFragment(user_id, username, name).
     */
    public void openProfile(int user_id, String name, String username) {
        setParentOfProfileFragment(user_id, username, name);
    }

    public void showAllImages(home_bean_class home_bean_class) {

        showAllPhoto showAllPhoto = new showAllPhoto();


        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), showAllPhoto,"showAllPhoto").addToBackStack(null).commit();

        Bundle bundle = new Bundle();
        bundle.putString("data_name",home_bean_class.getData_name());
        bundle.putInt("uploaded_id",home_bean_class.getUpload_id());
        bundle.putInt("image_id",home_bean_class.getImage_id());
        showAllPhoto.setArguments(bundle);
    }

    public void openShowLikes(int image_id) {


        parent_of_profile parent_of_profile = new parent_of_profile();

        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile,"parent_of_profile").addToBackStack(null).commit();

        this.image_id = image_id;
        launch_method = "show_likes";
        setParent_of_profile_Listener(parent_of_profile);



    }

    /**
     * Opens a plain profile: the bundle carries the id, username and name, and the empty
     * launch_method makes the listener start no extra load.
     */
    public void setParentOfProfileFragment(int user_id, String username, String name) {
        parent_of_profile parent_of_profile = new parent_of_profile();

        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile,"parent_of_profile").addToBackStack(null).commit();

        Bundle bundle = new Bundle();
        bundle.putInt("search_id", user_id);
        bundle.putString("username", username);
        bundle.putString("name", name);
        parent_of_profile.setArguments(bundle);

        launch_method = "";
        setParent_of_profile_Listener(parent_of_profile);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The fields are read when getSuccess fires, not when the listener is set. If a later opening
     * changes them before an earlier page is ready, the earlier page loads the newer values.
     */
    private void setParent_of_profile_Listener(final parent_of_profile parent_of_profile) {
        parent_of_profile.setListener(new parent_of_profile.afterInflate() {
            @Override
            public void getSuccess() {
                if (launch_method != null && launch_method.equalsIgnoreCase("show_likes")) {
                    parent_of_profile.load_all_likes(image_id,1);
                }
                else if (launch_method != null && launch_method.equalsIgnoreCase("photoOrVideoView")) {
                    parent_of_profile.load_manage_of_data(url,image_id,search_id,-1);
                }
            }
        });
    }
}
