/*
 * Shows a three-column vertical staggered grid. Its adapter is built over a list that onCreateView
 * creates empty, and onCreateView then calls setImagesAndVideos. onAttach keeps the host as a
 * FragmentActivity, which onCreateView needs in order to inflate the grid.
 */
package com.velrador.welcome.myapplication;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

// it is work as a photo view data on profile page
public class photoViewOndiffrentZone extends Fragment {
    private adapter adapter;
    private ArrayList<success> arrayList;
    private FragmentActivity fragmentActivity;

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException unless the host is a FragmentActivity, and onCreateView
        // depends on this field being set first.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a RecyclerView, or this cast fails.
        RecyclerView view = (RecyclerView) LayoutInflater.from(fragmentActivity).
                inflate(R.layout.photo_fragment_profile, container, false);
        arrayList = new ArrayList<>();
        adapter = new adapter(arrayList);
        view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        view.setAdapter(adapter);
        setImagesAndVideos();
        return view;
    }

    private void setImagesAndVideos() {

    }
}
