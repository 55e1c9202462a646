/*
 * Hosts a stack of child fragments in one FrameLayout. trending_in_viewpager is added first as the
 * root, and each open method hides the current top child and adds a parent_of_profile or
 * showAllPhoto above it on this fragment's own back stack. For parent_of_profile, the open methods
 * store what to show in fields, and the listener from setParent_of_profile_Listener reads those
 * fields once the child reports that it has inflated. pressedBack and reselectOption unwind the
 * stack, while onHiddenChanged shows the toolbar except while a profile or upload child is
 * visible.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

public class trending extends Fragment {
    private FrameLayout frameLayout;
    private FragmentActivity fragmentActivity;
    private int image_id, search_id;
    /**
     * Shared by the open methods and the afterInflate listener. Each open call overwrites them,
     * and the listener reads them only when the child calls getSuccess.
     */
    private String launch_method, url;

    public trending() {
    }


    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_trending, container, false);
        trending_in_viewpager trending_in_viewpager = new trending_in_viewpager();
        linksAddress.show_toolbar(fragmentActivity);
        // The root is itself a back-stack entry, so a count of 1 means only the root is showing.
        // A view made again over restored children already has it.
        if (getChildFragmentManager().findFragmentById(frameLayout.getId()) == null)
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(), trending_in_viewpager, "trending_in_viewpager").addToBackStack(null).commit();
        return frameLayout;
    }

    public int pressedBack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The checks run in order: a visible profile handles back itself, then a visible upload
        // page does, and only otherwise is the top entry popped, never the root.
        if (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {
            parent_of_profile parent_of_profile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");
            if (parent_of_profile != null) {
                parent_of_profile.getBackLayout();
            }
        } else if (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()) {
            uploadFragmentPage fragmentPage = (uploadFragmentPage) fragmentManager.findFragmentByTag("upload");
            int count = 0;
            if (fragmentPage != null) {
                // The upload page's own result decides: only a return of 1 pops the upload entry
                // here, and with no page found, count stays 0 and nothing is popped.
                count = fragmentPage.pressedBack();
            }
            if (count == 1) {
                fragmentManager.popBackStack();
            }
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        }
        // The back stack size goes back to the caller, for example 1 when only the root remains.
        return fragmentManager.getBackStackEntryCount();
    }

    public void openPostOnPhotoView(String data_name, home_bean_class home_bean_class_Obj) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        // findFragmentById returns the fragment added most recently to the container, so the
        // current top child is hidden before the new one goes above it.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        image_id = home_bean_class_Obj.getImage_id();
        url = data_name;
        search_id = home_bean_class_Obj.getUpload_id();
        // photoOrVideoView makes the listener call load_manage_of_data with the post's url, image
        // id and upload id.
        launch_method = "photoOrVideoView";
        setParent_of_profile_Listener(parent_of_profile);
    }

    public void openProfile(int user_id, String name, String username) {
        // The argument order flips: this method takes name then username, while
        // setParentOfProfileFragment takes username then name.
        setParentOfProfileFragment(user_id, username, name);
    }

    public void showAllImages(home_bean_class home_bean_class_Obj) {
        showAllPhoto showAllPhoto = new showAllPhoto();
        // showAllPhoto gets the data name, upload id and image id through its arguments, and no
        // listener is attached.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), showAllPhoto, "showAllPhoto").addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putString("data_name", home_bean_class_Obj.getData_name());
        bundle.putInt("uploaded_id", home_bean_class_Obj.getUpload_id());
        bundle.putInt("image_id", home_bean_class_Obj.getImage_id());
        showAllPhoto.setArguments(bundle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FragmentManager fragmentManager = getChildFragmentManager();
        linksAddress.show_toolbar(fragmentActivity);
        boolean check_on_parent_profile = false;
        // True when a parent_of_profile child or an upload child is currently visible.
        if ((fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) || (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible())) {
            check_on_parent_profile = true;
        }
        // The toolbar is hidden only when this fragment becomes shown while such a child is
        // visible; every other case shows it.
        if (check_on_parent_profile && !hidden) {
            linksAddress.hide_toolbar(fragmentActivity);
        } else {
            linksAddress.show_toolbar(fragmentActivity);
        }
        super.onHiddenChanged(hidden);
    }

    public void setParentOfProfileFragment(int user_id, String username, String name) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putInt("search_id", user_id);
        bundle.putString("username", username);
        bundle.putString("name", name);
        parent_of_profile.setArguments(bundle);
        // An empty method makes getSuccess run neither loader; this child gets search_id, username
        // and name through its arguments instead.
        launch_method = "";
        setParent_of_profile_Listener(parent_of_profile);
    }

    public void openShowLikes(int image_id) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), parent_of_profile, "parent_of_profile").addToBackStack(null).commit();
        this.image_id = image_id;
        // show_likes makes the listener call load_all_likes with this image id and 1.
        launch_method = "show_likes";
        setParent_of_profile_Listener(parent_of_profile);
    }

    private void setParent_of_profile_Listener(final parent_of_profile parent_of_profile) {
        parent_of_profile.setListener(new parent_of_profile.afterInflate() {
            @Override
            public void getSuccess() {
                // The comparison ignores case, and any other launch_method leaves the child
                // untouched.
                if (launch_method != null && launch_method.equalsIgnoreCase("show_likes")) {
                    parent_of_profile.load_all_likes(image_id, 1);
                } else if (launch_method != null && launch_method.equalsIgnoreCase("photoOrVideoView")) {
                    parent_of_profile.load_manage_of_data(url, image_id, search_id, -1);
                }
            }
        });
    }

    public void reselectOption() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Loops one time fewer than the entry count, so 4 entries queue 3 pops and the root stays;
        // each pop also needs the container's top fragment to be added.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++) {
            if (Objects.requireNonNull(fragmentManager.findFragmentById(frameLayout.getId())).isAdded()) {
                fragmentManager.popBackStack();
            }
        }
    }
}
