/*
 * Hosts one parent_of_profile child fragment for the signed-in user's own profile and reports
 * back-press state from it. onCreateView adds that child only once, under a tag that later views
 * use to find it. pressedBack pops this fragment's child back stack only when that child asks for
 * it, and returns the depth of the child's own stack.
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

public class person extends Fragment {


    private FrameLayout frameLayout;
    private FragmentManager fragmentManager;
    private int user_id;
    private parent_of_profile parent_of_profile;


    // this activity
    private FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }


    public person() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        user_id = linksAddress.getUser_id(activity);

        fragmentManager = getChildFragmentManager();
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_person, container, false);

        // A recreated view keeps the child the manager already holds; it is added only once.
        parent_of_profile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");
        if (parent_of_profile != null) {
            return frameLayout;
        }
        parent_of_profile = new parent_of_profile();


        // Added with a back-stack entry, which pressedBack pops.
        fragmentManager.beginTransaction().add(R.id.frame222, parent_of_profile, "parent_of_profile").addToBackStack(null).commit();

        Bundle bundle = new Bundle();

        // search_id carries the signed-in user's id to the profile child.
        bundle.putInt("search_id", user_id);

        parent_of_profile.setArguments(bundle);
        return frameLayout;
    }

    public int pressedBack() {

        FragmentManager fragmentManager = getChildFragmentManager();
        // Pops only when the tagged child exists, is visible and reports getBackLayout() as 1;
        // otherwise nothing is popped here.
        if (fragmentManager.findFragmentByTag("parent_of_profile") != null && fragmentManager.findFragmentByTag("parent_of_profile").isVisible() && ((parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile")).getBackLayout() == 1) {
            fragmentManager.popBackStack();
        }

        // Reads the field set in onCreateView, so onCreateView must have run first. The caller
        // gets the child's own back-stack depth.
        return parent_of_profile.getChildFragmentManager().getBackStackEntryCount();
    }

}
