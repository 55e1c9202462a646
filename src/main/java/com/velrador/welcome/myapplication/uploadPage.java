/*
 * Lets the user pick up to ten images or ten videos from storage and hands the chosen paths to the
 * parent page. A card click sets pickMode and calls imageClick, which opens the picker or, when
 * storage access is missing, asks for it. After a request, the picker opens from
 * onRequestPermissionsResult once the first result is granted. The picker result arrives in
 * onActivityResult, which replaces arrayList with the selected paths and calls the parent's
 * addFilterPage. The parent must be an uploadFragmentPage and the host a FragmentActivity, since
 * both are cast.
 */
package com.velrador.welcome.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import droidninja.filepicker.FilePickerBuilder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class uploadPage extends Fragment {
    private FragmentActivity fragmentActivity;
    private LinearLayout uploadMoreImages;
    private CardView add_image,add_video;
    private ArrayList<String> arrayList;
    /**
     * Request code for the storage permission request, and onRequestPermissionsResult acts only on
     * this value.
     */
    private  final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Request code passed to the picker and checked again in onActivityResult.
     */
    private int REQUEST_CODE_CHOOSE = 10;
    /**
     * 0 picks images and 1 picks videos. The card clicks set it, and it is read again after the
     * permission result, so it must still hold the mode chosen before the request.
     */
    private int pickMode;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity)context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
         uploadMoreImages = (LinearLayout) layoutInflater.inflate(R.layout.upload_page,viewGroup,false);
         add_image = uploadMoreImages.findViewById(R.id.add_image);
         add_video = uploadMoreImages.findViewById(R.id.add_video);
         // Starts with two identical entries. onActivityResult clears the list before adding the
         // picked paths, so these entries never reach the filter page.
         arrayList = new ArrayList<>();
         arrayList.add("https://upload.wikimedia.org/wikipedia/commons/thumb/9/9e/Plus_symbol.svg/200px-Plus_symbol.svg.png");
         arrayList.add("https://upload.wikimedia.org/wikipedia/commons/thumb/9/9e/Plus_symbol.svg/200px-Plus_symbol.svg.png");
         add_imageClickListener();
         add_video_click_listener();
         return  uploadMoreImages;
    }
    private void add_video_click_listener(){
        add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMode = 1;
                imageClick();
            }
        });
    }
    private void add_imageClickListener(){
        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMode = 0;
              imageClick();
            }
        });
    }
    private void imageClick(){
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted. With one denied the sum is -1 and the request path runs.
        if(ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){    //we are checking if we have permission
            // The explaining dialog shows only when both permissions need a rationale. It cannot
            // be dismissed, and its only button sends the request.
            if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){ //if we need to show permission
                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setCancelable(false);
                builder.setTitle("Permission necessary");
                builder.setMessage("Files permission is necessary to select Files!!!");

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }else{
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);//this method request permission
            }
            // Nothing is picked on this call, and the picker opens from onRequestPermissionsResult
            // if access is granted.
            return;
        }
        // Both modes use the same picker settings apart from the title and which of the image and
        // video pickers is enabled.
        if(pickMode == 0){
            FilePickerBuilder.getInstance().setMaxCount(10)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle("Select any ten images")
                    .showGifs(true)
                    .showFolderView(false)
                    .setCameraPlaceholder(R.drawable.ic_camera)
                    .enableImagePicker(true)
                    .enableVideoPicker(false)
                    .pickPhoto(uploadPage.this, REQUEST_CODE_CHOOSE);
        }
        else if(pickMode == 1){
            FilePickerBuilder.getInstance().setMaxCount(10)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle("Select any ten videos")
                    .showGifs(true)
                    .showFolderView(false)
                    .setCameraPlaceholder(R.drawable.ic_camera)
                    .enableImagePicker(false)
                    .enableVideoPicker(true)
                    .pickPhoto(uploadPage.this, REQUEST_CODE_CHOOSE);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent leaves arrayList and the page stack as they are.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            arrayList.clear();
            arrayList.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            // The picked paths go to the parent, which stacks a filter page over this one.
            uploadFragmentPage uploadFragmentPage = (uploadFragmentPage)getParentFragment();
            if(uploadFragmentPage != null){
                uploadFragmentPage.addFilterPage(arrayList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // Only the first entry of grantResults is checked. It belongs to whichever
                // permission came first in the request: WRITE from the dialog and READ from the
                // direct request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the same picker imageClick would, for the mode saved before the
                    // request.
                    if(pickMode == 0){
                        FilePickerBuilder.getInstance().setMaxCount(10)
                                .setActivityTheme(R.style.LibAppTheme)
                                .setActivityTitle("Select any ten images")
                                .showGifs(true)
                                .showFolderView(false)
                                .setCameraPlaceholder(R.drawable.ic_camera)
                                .enableImagePicker(true)
                                .enableVideoPicker(false)
                                .pickPhoto(uploadPage.this, REQUEST_CODE_CHOOSE);
                    }
                    else if(pickMode == 1){
                        FilePickerBuilder.getInstance().setMaxCount(10)
                                .setActivityTheme(R.style.LibAppTheme)
                                .setActivityTitle("Select any ten videos")
                                .showGifs(true)
                                .showFolderView(false)
                                .setCameraPlaceholder(R.drawable.ic_camera)
                                .enableVideoPicker(true)
                                .enableImagePicker(false)
                                .pickPhoto(uploadPage.this, REQUEST_CODE_CHOOSE);
                    }
                    if(ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){    //we are checking if we have permission
                        return;
                    }
                } else if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // A denial shows a warning toast and opens nothing.
                    Toasty.warning(fragmentActivity,"permission is neccessary to open files",Toast.LENGTH_SHORT,true).show();
                }
                return;
        }
    }
}
