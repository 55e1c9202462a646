/*
 * Bug-report screen: the user describes a bug and may attach up to three images picked from
 * storage, which are shown in a four-column grid by an upoadImageClass adapter. Tapping the
 * screenshot image checks the storage permissions, asks for them when missing, and opens the
 * picker. The picker's result replaces the attachment list and disables Send until the adapter
 * reports that all images are compressed. Sending needs non-empty text; it shows a loading dialog,
 * builds text parts and one file part per image, picks the endpoint with or without attachments,
 * and enqueues the call only when the network is connected.
 */
package com.velrador.welcome.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import droidninja.filepicker.FilePickerBuilder;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

public class custom_report extends Fragment {

 private upoadImageClass upoadImageClass;

    private ImageView imageView;

    private   Button send_report;
    /**
     * Paths of the picked images; handed to the adapter at creation and refilled from the
     * adapter's list before each send.
     */
    private ArrayList<String > arrayList ;

    private Handler handler;
    private serviceApi serviceApi;
    private      EditText bugs_text;
    /**
     * The request code passed to the picker and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 200;
    private FragmentActivity fragmentActivity;
    private Dashbord dashbord;

    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private              final int MY_PERMISSIONS_REQUEST_SELECT_IMAGE = 1;

    /**
     * Reused across sends and cleared before each rebuild, so parts from a previous tap are not
     * sent again.
     */
    private ArrayList<MultipartBody.Part> listOfMultipart;
    private CatLoadingView catLoadingView;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arrayList = new ArrayList<>();
        listOfMultipart = new ArrayList<>();

        LinearLayout customLayout = (LinearLayout) inflater.inflate(R.layout.custom_report,container,false);

       imageView= customLayout.findViewById(R.id.screenShot);

        RecyclerView recyclerView = customLayout.findViewById(R.id.recycler);

       upoadImageClass = new upoadImageClass(arrayList);

        recyclerView.setLayoutManager(new GridLayoutManager(fragmentActivity,4));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(upoadImageClass);

        // This fragment must be a child of a Dashbord or the cast throws; the parent's child back
        // stack is popped after a successful send.
        dashbord = (Dashbord) getParentFragment();
        send_report = customLayout.findViewById(R.id.send_report);
        bugs_text = customLayout.findViewById(R.id.bugs_text);
        upoadImageClass.bugReport(true);
        upoadImageClass.setCompress(true);
        handler = new Handler(fragmentActivity.getMainLooper());
        serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
        uploadImage();
        adapterListener();
        send_report_success();

        return customLayout;
    }
    private RequestBody stringPart(String value) {
        // Each text field becomes a plain-text multipart part carrying the raw string value.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void send_report_success() {
        send_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String bugsReport = bugs_text.getText().toString();
                // Empty text shows a hint and focuses the field; no dialog appears and no request
                // is built.
                if (TextUtils.isEmpty(bugsReport)){
                    Toasty.info(fragmentActivity,"Define about bugs please", Toast.LENGTH_SHORT,true).show();
                    bugs_text.requestFocus();

                }else {
                    catLoadingView = new CatLoadingView();
                    // A freshly created dialog is not yet shown, so this branch runs on every tap
                    // that passes the text check.
                    if (!catLoadingView.isVisible()){
                        catLoadingView.show(getChildFragmentManager(),"catLoadingView");
                        catLoadingView.setText(".");
                        // Touches outside cannot dismiss the dialog while the request runs; only
                        // the callbacks dismiss it.
                        catLoadingView.setCanceledOnTouchOutside(false);

                        Map<String,RequestBody> stringMap = new HashMap<>();
                        stringMap.put("user_id",stringPart(String.valueOf(linksAddress.getUser_id(fragmentActivity))));
                        stringMap.put("bugs_insert_with_specific_id",stringPart(bugsReport));
                        // mktime is the current time in milliseconds since the epoch, taken when
                        // Send is tapped.
                        stringMap.put("mktime",stringPart(String.valueOf(new Date().getTime())));

                        arrayList.clear();
                        // A null adapter list leaves arrayList empty, which selects the endpoint
                        // without images below.
                        if (upoadImageClass.getArrayList()!=null){
                            arrayList.addAll(upoadImageClass.getArrayList());
                        }

                        listOfMultipart.clear();
                        for (String imagePath : arrayList) {
                            listOfMultipart.add(prepareFilePart(imagePath));
                        }
                        // With two paths, two "attachment[]" parts go to updateInformationOfBugs;
                        // with none, only the text map goes to
                        // updateInformationWithoutImageOfBugs.
                        Call<success> call  = arrayList.size() > 0 ? serviceApi.updateInformationOfBugs(stringMap,listOfMultipart):serviceApi.updateInformationWithoutImageOfBugs(stringMap);



                        // The call is built before the connectivity check, and when offline it is
                        // never enqueued; only the error toast is shown.
                        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            send_report_on_server(call);

                        }else {
                            Toasty.error(fragmentActivity,"No internet connection", Toast.LENGTH_SHORT,true).show();
                        }
                    }

                }
            }
        });

    }

    private void send_report_on_server(Call<success> successCall) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                successCall.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // A non-2xx status or an empty body is passed to onFailure with the status
                        // code, so the dialog is dismissed either way.
                        if (response.isSuccessful() && response.body() != null){
                            success success = response.body();
                            // The screen closes only on a "success" reply, and only while it is
                            // still resumed (not left, nor in the background with its state
                            // saved). The loading view is dismissed for any 2xx reply with a
                            // body, and on failure.
                            if (success.getRename() != null && success.getRename().equalsIgnoreCase("success")){
                                if (isResumed()) dashbord.getChildFragmentManager().popBackStack();
                                Toast.makeText(fragmentActivity, ""+ success.getRename() , Toast.LENGTH_SHORT).show();
                            }

                            catLoadingView.dismissAllowingStateLoss();
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        // dismissAllowingStateLoss lets the dialog close even after the fragment's
                        // state has been saved.
                        catLoadingView.dismissAllowingStateLoss();
                    }
                });
            }
        }).start();
    }


    private void adapterListener() {
        upoadImageClass.setAdapter(new upoadImageClass.uploadProgerss() {

            @Override
            public void uploadListner(final File image, int index) {

            }

            @Override
            public void cancelImage(int position) {

                // The position indexes both the fragment's list and the adapter's list, so both
                // drop the same entry before the grid is notified.
                arrayList.remove(position);
                upoadImageClass.clearArraylist(position);
                upoadImageClass.notifyItemRemoved(position);
                upoadImageClass.notifyItemRangeChanged(position, arrayList.size());

            }

            @Override
            public void allImagesCompressed() {

                 // Undoes the disabled look set in onActivityResult, once the adapter has
                 // compressed every picked image.
                 send_report.setBackgroundResource(R.drawable.button_design);
                send_report.setEnabled(true);
                send_report.setTextColor(Color.parseColor("#ffffff"));


            }
        });
    }


    private void uploadImage() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeImage();

            }
        });
    }





    private void takeImage() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; e.g. granted plus denied gives -1 and leads to a request.
        if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanatory dialog appears only when the system wants a rationale for both
            // permissions; otherwise the request is made directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {


                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fragmentActivity);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("Files permission is necessary to select Files!!!");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // WRITE is listed first here and READ first in the direct request below,
                        // so grantResults[0] refers to whichever permission was listed first.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_SELECT_IMAGE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();

            } else {


                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_SELECT_IMAGE);
            }
        }else {
            // The picker allows at most 3 images and returns the selected paths to
            // onActivityResult under REQUEST_CODE_CHOOSE.
            FilePickerBuilder.getInstance()
                    .setMaxCount(3).setActivityTheme(R.style.LibAppTheme).setActivityTitle("Select any 'two' images")
                    .showGifs(true).showFolderView(false).setCameraPlaceholder(R.drawable.ic_camera)
                    .enableImagePicker(true)
                    .pickPhoto(this, REQUEST_CODE_CHOOSE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SELECT_IMAGE: {
                // Only the first result is checked before the picker opens; the recheck below
                // returns when either permission is still missing, which is also the end of the
                // method.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FilePickerBuilder.getInstance()
                            .setMaxCount(3).setActivityTheme(R.style.LibAppTheme).setActivityTitle("Select any 'two' images")
                            .showGifs(true).showFolderView(false).setCameraPlaceholder(R.drawable.ic_camera)
                            .enableImagePicker(true)
                            .pickPhoto(this, REQUEST_CODE_CHOOSE);
                    if (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return;
                    }


                }
                else if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // A denied first permission only shows a warning; the user must tap the image
                    // again to retry.
                    Toasty.warning(fragmentActivity,"permission is neccessary to open files", Toast.LENGTH_SHORT,true).show();
                }

            }

        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, another request code or missing data leaves the current attachments
        // and the Send state untouched.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK && data != null) {
            arrayList.clear();
            // The picker puts the chosen file paths in the "SELECTED_PHOTOS" extra; they replace
            // any earlier selection.
            arrayList.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            // The adapter's own list is emptied and the grid is redrawn, so the adapter can start
            // compressing the new set.
            upoadImageClass.clearArraylistAll();
            upoadImageClass.notifyDataSetChanged();
            // Send stays disabled until allImagesCompressed re-enables it, so a report cannot go
            // out while images are still being processed.
            send_report.setEnabled(false);
            send_report.setBackgroundResource(R.drawable.disable_button);
            send_report.setTextColor(Color.parseColor("#000000"));
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private MultipartBody.Part prepareFilePart(String path) {
        // Every file uses the same "attachment[]" field name, so the server receives them as one
        // array, each part keeping the file's own name.
        File file = new File(path);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData("attachment[]", file.getName(), requestFile);
    }
}
