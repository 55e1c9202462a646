/*
 * Hosts a stack of child pages in one frame: the upload page first, then a filter page once files
 * are picked, and an apply-all page above that on request. Each new page is added over the current
 * one, which is hidden, and goes on the child back stack, so pressedBack unwinds one page at a
 * time and keeps the first. setOnApply closes the top page and passes the chosen file to the
 * filter page. The host must be a FragmentActivity, since onAttach casts the context to one.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class uploadFragmentPage extends Fragment {
    /**
     * Kept from onAttach so the toolbar calls in onResume and onStop can reach the activity.
     */
    private FragmentActivity fragmentActivity;
    private FrameLayout frameLayout;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
         frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.fragment_upload_fragment_page,viewGroup,false);
        uploadPage uploadPage = new uploadPage();
        // The first page also goes on the back stack, so the count is 1 while only the upload page
        // shows. That is why pressedBack pops only above 1. A recreated view keeps the pages
        // restored with it.
        if (getChildFragmentManager().findFragmentByTag("uploadPage") == null)
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(),uploadPage,"uploadPage").addToBackStack(null).commit();
         return frameLayout;
    }

    public void addFilterPage(ArrayList<String> arrayList){
        filter filter = new filter();
        // Hides whatever page is in the frame now, and requireNonNull throws if the frame is
        // empty. commit only schedules the transaction, so the arguments set just below are in
        // place before the filter page is created.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(),filter,"filter").addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("arraylist",arrayList);
        filter.setArguments(bundle);

    }

    @Override
    public void onResume() {
        if(getParentFragment() != null && getParentFragment().isVisible())
             linksAddress.hide_toolbar(fragmentActivity);
        super.onResume();
    }

    @Override
    public void onStop() {
        // A search parent keeps the toolbar hidden when this page stops, and any other visible
        // parent gets it back.
        if(getParentFragment() instanceof search){
             linksAddress.hide_toolbar(fragmentActivity);
        }
        else if(getParentFragment() != null && getParentFragment().isVisible()){
             linksAddress.show_toolbar(fragmentActivity);
        }
        super.onStop();
    }

    public int  pressedBack(){
        FragmentManager fm = getChildFragmentManager();
        // Example: with the upload and filter pages stacked, the count is 2, so the filter page is
        // popped. With only the upload page the count is 1 and nothing is popped.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        }
       return fm.getBackStackEntryCount();
    }


    /**
     * Does the same pop as pressedBack and returns the same count.
     */
    public int getBackLayout() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        }
        return fm.getBackStackEntryCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setAllFilter(File file,int position){
        applyAllFragment applyAllFragment = new applyAllFragment();
        // Follows the addFilterPage pattern: the current page is hidden, and the apply-all page
        // goes on top and on the back stack with the file path and position as arguments.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(),applyAllFragment,"applyAllFragment").addToBackStack(null).commit();
        Bundle bundle = new Bundle();
        bundle.putString("file",file.getPath());
        bundle.putInt("position",position);
        applyAllFragment.setArguments(bundle);

    }

    public void setOnApply(File file, int position){
        // Acts only while a filter page is on the stack: the top page is popped first, then the
        // filter page swaps in the file at the given position.
        filter filter  = (filter) getChildFragmentManager().findFragmentByTag("filter");
        if(filter != null){
            pressedBack();
            filter.replaceImage(file,position);
        }
    }
}
