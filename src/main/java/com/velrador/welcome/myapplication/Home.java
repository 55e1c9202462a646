/*
 * Hosts the home tab as a stack of child fragments in one FrameLayout, with the feed at the bottom
 * and profile, photo, likes, all-photos and find-connect pages added on top. Each open method
 * hides whatever fragment fills the container, adds the new one and pushes a back stack entry, so
 * pressedBack and reselectOption can unwind the stack down to the feed. parent_of_profile pages
 * get their work through a listener. The open method stores image_id, url, search_id and
 * launch_method in fields, and getSuccess reads them when it runs. The toolbar is hidden while a
 * profile or upload page is on screen and shown otherwise.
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

public class Home extends Fragment {

    private FragmentActivity fragmentActivity;
    /**
     * image_id, search_id and url are read when the listener fires, not captured at open time, so
     * a later open call changes what a pending page uses.
     */
    private int user_id, search_id, image_id;
    private FrameLayout frameLayout;
    private String url;
    /**
     * Chooses what getSuccess loads: "show_likes", "photoOrVideoView", or empty for nothing extra.
     */
    private String launch_method;

    // Override the Android onAttach activity
    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        frameLayout = (FrameLayout) inflater.inflate(R.layout.home_fragment, container, false);

        home_feed home_feeds = new home_feed();

        user_id = linksAddress.getUser_id(fragmentActivity);
        linksAddress.show_toolbar(fragmentActivity);

        // The feed itself is on the back stack, so a count of 1 means only the feed is left.
        // pressedBack and reselectOption depend on this. When the view is made again, the pages
        // kept by the child manager (the feed among them) are shown again and no second feed is
        // added.
        if (getChildFragmentManager().findFragmentByTag("home_feed") == null)
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(), home_feeds, "home_feed").addToBackStack(null).commit();

        return frameLayout;
    }

    /**
     * This takes name before username while setParentOfProfileFragment takes username before name,
     * so the call swaps them to match.
     */
    public void openProfile(int user_id, String name, String username) {
        setParentOfProfileFragment(user_id, username, name);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The toolbar is shown first and then hidden again below only if needed.
        linksAddress.show_toolbar(fragmentActivity);


        // true when a profile or upload page is currently showing
        boolean profileOrUploadShown = (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) ||
                                (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible());


        // Hidden only when Home is becoming visible with a profile or upload page on top; whenever
        // Home is hidden it is shown.
        if (profileOrUploadShown && !hidden)
            linksAddress.hide_toolbar(fragmentActivity);
        else
            linksAddress.show_toolbar(fragmentActivity);


        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void setParentOfProfileFragment(int user_id, String username, String name) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        // findFragmentById returns the most recently added fragment in the container, which is the
        // page on top; requireNonNull throws if there is none.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();

        Bundle arguments = new Bundle();
        arguments.putInt("search_id", user_id);
        arguments.putString("username", username);
        arguments.putString("name", name);
        // Arguments are attached after commit; this works because commit only schedules the
        // transaction, so the fragment has not been created yet.
        parent_of_profile.setArguments(arguments);

        // An empty launch_method makes getSuccess do nothing, so the profile page relies on its
        // arguments alone.
        launch_method = "";
        setParent_of_profile_Listener(parent_of_profile);

    }

    private void setParent_of_profile_Listener(parent_of_profile parent_of_profile) {
        parent_of_profile.setListener(new parent_of_profile.afterInflate() {
            @Override
            public void getSuccess() {
                // E.g. after openShowLikes(42), launch_method is "show_likes" and the page gets
                // load_all_likes(42, 1).
                if (launch_method != null && launch_method.equalsIgnoreCase("show_likes")) {
                    parent_of_profile.load_all_likes(image_id, 1);
                } else if (launch_method != null && launch_method.equalsIgnoreCase("photoOrVideoView"))
                    parent_of_profile.load_manage_of_data(url, image_id, search_id, -1);
            }
        });
    }

    /**
     * popBackStack only schedules the pop, so the returned count still includes the entry being
     * removed: with 3 entries and one pop, this returns 3.
     */
    public int pressedBack() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // A visible profile page handles back through its own getBackLayout, and the stack is not
        // popped here.
        if (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {
            parent_of_profile parent_of_profile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");
            if (parent_of_profile != null)
                parent_of_profile.getBackLayout();
        } else if (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()) {
            int value = 0;
            uploadFragmentPage uploadFragmentPage = (uploadFragmentPage) fragmentManager.findFragmentByTag("upload");
            if (uploadFragmentPage != null)
                value = uploadFragmentPage.getBackLayout();
            // Only a result of 1 from the upload page pops it; any other value leaves the stack as
            // it is.
            if (value == 1)
                fragmentManager.popBackStack();
        } else {
            // Otherwise a pop happens only above the feed's entry, so the feed itself is never
            // popped.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            }
        }

        return fragmentManager.getBackStackEntryCount();
    }

    public void reselectOption() {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Pops everything above the feed. Pops are queued, so the count does not drop during the
        // loop: with 4 entries it schedules 3 pops and leaves the feed. With 0 entries the bound
        // is -1 and nothing happens.
        if (fragmentManager.getBackStackEntryCount() != 1) {
            for(int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++)
            fragmentManager.popBackStack();
        }
    }

    public void openShowLikes(int image_id) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        this.image_id = image_id;
        launch_method = "show_likes";
        setParent_of_profile_Listener(parent_of_profile);
    }

    public void openPostOnPhotoView(String url, home_bean_class result) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        // The post's upload id becomes search_id, which goes with url and image_id to
        // load_manage_of_data.
        this.image_id = result.getImage_id();
        this.url = url;
        search_id = result.getUpload_id();
        launch_method = "photoOrVideoView";
        setParent_of_profile_Listener(parent_of_profile);
    }

    /**
     * Same as openPostOnPhotoView, but the ids come in as plain values instead of from a
     * home_bean_class.
     */
    public void openPhotoOrVideoViewFromShowAllPhoto(String url, int image_id, int search_id) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        this.image_id = image_id;
        this.url = url;
        this.search_id = search_id;

        launch_method = "photoOrVideoView";
        setParent_of_profile_Listener(parent_of_profile);
    }

    public void showAllImages(home_bean_class result) {
        // showAllPhoto gets no listener, only arguments, which are attached after commit as in
        // setParentOfProfileFragment.
        showAllPhoto showAllPhoto = new showAllPhoto();

        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), showAllPhoto, "showAllPhoto").addToBackStack(null).commit();

        Bundle arguments = new Bundle();
        arguments.putString("data_name", result.getData_name());
        arguments.putInt("uploaded_id", result.getUpload_id());
        arguments.putInt("image_id", result.getImage_id());

        showAllPhoto.setArguments(arguments);
    }

    public void openFindConnect() {
        // Opened with no arguments and no listener; like the other pages, it is removed by
        // pressedBack or reselectOption.
        find_connect find_connect = new find_connect();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), find_connect, "find_connect").addToBackStack(null).commit();
    }

}
