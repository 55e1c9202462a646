/*
 * Shows a hashtag's header and the posts under it. It reads the tag and an image string from the
 * arguments, loads that image into the round header picture with Glide, and adds a
 * photoOrVideoViewDifferentZone child into attach_image with the tag passed as "hash_tag". A
 * background thread then asks the server for the tag's data, and a reply with a body reveals
 * hash_tags_name with the returned rename text. The back button hands control to the enclosing
 * parent_of_profile. onAttach must run before onCreateView, because the activity it stores feeds
 * Glide, the service and the user id.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class tagAttach extends Fragment {
    private String hashTag;
    private CircleImageView profile_pic;
    private String images;
    private ImageView goBack;
    private serviceApi serviceApi;
    private int user_id;
    private TextView hash_tags_name, username_tags;
    private FragmentActivity fragmentActivity;
    private FrameLayout attach_image;

    public tagAttach() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Kept for Glide, the service lookups and the network callback; the cast fails for any
        // host that is not a FragmentActivity.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(R.layout.fragment_tag_attach, container, false);
        // With no arguments, hashTag and images both stay null. With arguments but no
        // "images" key, the Glide model is the string "false".
        Bundle bundle = getArguments();
        if (bundle != null) {
            hashTag = bundle.getString("hash");
            images = bundle.getString("images", "false");
        }
        username_tags = view.findViewById(R.id.username_tags);
        goBack = view.findViewById(R.id.goBack);
        hash_tags_name = view.findViewById(R.id.hash_tags_name);
        // Stays hidden until fetch_tags_data gets a reply with a body, so nothing shows in the
        // name slot meanwhile.
        hash_tags_name.setVisibility(View.GONE);
        profile_pic = view.findViewById(R.id.hash_tags_profile);
        // The application context keeps this request from being tied to this fragment; the
        // hash_tag drawable shows until the image arrives.
        GlideApp.with(fragmentActivity.getApplicationContext())
                .load(images)
                .centerCrop()
                .override(80, 80)
                .placeholder(R.drawable.hash_tag)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(profile_pic);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        user_id = linksAddress.getUser_id(fragmentActivity);
        attach_image = view.findViewById(R.id.attach_image);
        // With no arguments this reads "#null", because string concatenation turns a null tag into
        // the text null.
        String s = "#" + hashTag;
        username_tags.setText(s);
        photoOrVideoViewDifferentZone photoOrVideoViewDifferentZone = new photoOrVideoViewDifferentZone();
        // commit only schedules the transaction, so the arguments set just below are attached
        // before the child is created; the entry goes on this fragment's own back stack.
        getChildFragmentManager().beginTransaction().add(attach_image.getId(), photoOrVideoViewDifferentZone, "photoOrVideoViewDifferentZone").addToBackStack(null).commit();
        Bundle bundle1 = new Bundle();
        bundle1.putString("hash_tag", hashTag);
        photoOrVideoViewDifferentZone.setArguments(bundle1);
        fetch_tags_data();
        goBackListener();
        return view;
    }

    private void goBackListener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns quietly when this fragment has no parent fragment; a parent of any other
                // type fails the cast.
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if (parent_of_profile == null)
                    return;
                parent_of_profile.getBackLayout();
            }
        });
    }

    private void fetch_tags_data() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                // When offline, no request is sent and no message is shown, so the name simply
                // stays hidden.
                if (networkInfo != null && networkInfo.isConnected()) {
                    Map<String, String> stringMap = new HashMap<>();
                    stringMap.put("fetch_hash_tags_count_with_hash", hashTag);
                    stringMap.put("user_id", String.valueOf(user_id));
                    // On Android, Retrofit delivers these callbacks on the main thread, which is
                    // why the views can be changed inside them.
                    serviceApi.fetch_all_following_count(stringMap).enqueue(new Callback<success>() {
                        @Override
                        public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                            // A non-2xx reply or an empty body leaves the name hidden and shows no
                            // message.
                            if (response.isSuccessful()) {
                                if (response.body() == null) {
                                    return;
                                }
                                success data = response.body();
                                hash_tags_name.setVisibility(View.VISIBLE);
                                hash_tags_name.setText(data.getRename());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                            // The leading "" turns a null exception message into the text "null"
                            // instead of passing null.
                            Toast.makeText(fragmentActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
