/*
 * Shows every image of one upload as a vertical list, built from a comma-separated name list in
 * the arguments, and forwards taps to a Home parent to open the image viewer. It reads
 * uploaded_id, data_name and image_id, gives the split names and uploaded_id to
 * showAllPhotoAdapter, and registers a tap listener on that adapter.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class showAllPhoto extends Fragment{

    private ArrayList<String> arrayList;
    private Bundle bundle;
    private int uploaded_id, image_id, position,user_id;
    private showAllPhotoAdapter showAllPhotoAdapter;
    private FragmentActivity fragmentActivity;
    private Home home;
    private Object parent_of_profile;
    private RecyclerView recyclerView;
    private String data_name;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        if (bundle != null){
            uploaded_id = bundle.getInt("uploaded_id");
            data_name = bundle.getString("data_name");
            image_id = bundle.getInt("image_id");
        }
        arrayList = new ArrayList<>();
        // data_name is split on commas into one row per name, so "a,b,c" gives three rows. It must
        // be present in the arguments, because split is called on it directly.
        arrayList.addAll(Arrays.asList(data_name.split(",")));
        recyclerView = (RecyclerView) inflater.inflate(R.layout.show_all_photo, container, false);
        showAllPhotoAdapter = new showAllPhotoAdapter(arrayList, uploaded_id);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(showAllPhotoAdapter);
        // Only a Home parent is kept for taps. Under a parent_of_profile, the parent and position
        // are stored, but taps are not forwarded.
        if (getParentFragment() instanceof Home) {
            home = (Home) getParentFragment();
        }else if (getParentFragment() instanceof parent_of_profile){
            parent_of_profile = (parent_of_profile) getParentFragment();
            if (bundle != null)
                position = bundle.getInt("position");
        }
        user_id = linksAddress.getUser_id(fragmentActivity);
        setAdapter();
        return recyclerView;
    }

    private void setAdapter(){
        showAllPhotoAdapter.setAdapter(new showAllPhotoAdapter.Listener() {
            @Override
            public void onImageTapped(String images) {
               // The tapped name becomes a full image address built from uploaded_id and the name,
               // and it is sent with image_id and uploaded_id.
               if (home != null)
                   home.openPhotoOrVideoViewFromShowAllPhoto(linksAddress.getImageAddress(uploaded_id,images), image_id, uploaded_id);
            }
        });
    }
}
