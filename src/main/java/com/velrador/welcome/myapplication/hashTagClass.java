/*
 * Makes @mentions and #hashtags in an AutoLinkTextView clickable and routes them to
 * parent_of_profile. A mention click looks the username up on the server while a loading view is
 * shown, then opens that profile or an error screen. A hashtag click opens the hashtag layout
 * directly, with no request.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class hashTagClass {
    /**
     * Posts the username under "fetch_ids_from_username" and handles the reply in the Retrofit
     * callback. A failed call only dismisses the loader and shows no message. A reply that is
     * unsuccessful or has no body leaves the loader up, and since it is cancelable on outside
     * touch, the user can tap it away.
     */
    static void getMentionClasses(final String username, final FragmentActivity fragmentActivity, final parent_of_profile parent_of_profile) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final CatLoadingView catLoadingView = new CatLoadingView();
                catLoadingView.show(fragmentActivity.getSupportFragmentManager(), "");
                catLoadingView.setCanceledOnTouchOutside(true);
                catLoadingView.setText(".");
                Map<String, String> map = new HashMap<>();
                map.put("fetch_ids_from_username", username);
                linksAddress.retrofitOfService(fragmentActivity).fetch_id_from_username(map).enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<login> loginList = response.body();
                            // An empty list means no user has that name; loadErrorFragment gets
                            // the name and false.
                            if (loginList.isEmpty()) {
                                catLoadingView.dismiss();
                                parent_of_profile.loadErrorFragment(username, false);
                            }
                            // loadProfile is called once per returned entry, each time with the
                            // clicked username and that entry's id and name. Two entries open the
                            // profile twice.
                            for (login login : loginList) {
                                catLoadingView.dismiss();
                                parent_of_profile.loadProfile(login.getId(), username, login.getName());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        catLoadingView.dismiss();
                    }
                });
            }
        });
        thread.start();
    }

    public static void listenerOfhashTag(final Context fragmentActivity, AutoLinkTextView autoLinkTextView, final parent_of_profile parent_of_profile) {
        // Five modes are registered, but the click listener acts only on mentions and hashtags.
        // Clicks on phone, URL or custom matches do nothing.
        autoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_CUSTOM);
        autoLinkTextView.setHashtagModeColor(ContextCompat.getColor(fragmentActivity,R.color.blue_dark));
        autoLinkTextView.setPhoneModeColor(ContextCompat.getColor(fragmentActivity,R.color.green));
        autoLinkTextView.setUrlModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        autoLinkTextView.setSelectedStateColor(ContextCompat.getColor(fragmentActivity,R.color.blue_dark));
        autoLinkTextView.setMentionModeColor(ContextCompat.getColor(fragmentActivity,R.color.blue_dark));
        autoLinkTextView.setEmailModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        autoLinkTextView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                if (AutoLinkMode.MODE_MENTION == autoLinkMode) {
                    // "@alice" splits to ["", "alice"], so split[1] is "alice". A bare "@" splits
                    // to an empty array and is ignored. For "@a@b" only "a" is used.
                    String[] split = matchedText.split("@");
                    if (split.length <= 1) return;
                    // The Context passed to listenerOfhashTag must be a FragmentActivity, or this
                    // cast fails.
                    hashTagClass.getMentionClasses(split[1], (FragmentActivity) fragmentActivity, parent_of_profile);

                } else if (AutoLinkMode.MODE_HASHTAG == autoLinkMode) {
                    String[] split = matchedText.split("#");
                    if (split.length<=1)return;
                    // The second argument is always null from this path.
                    parent_of_profile.loadHashTagLayout(split[1],null);
                }

            }
        });
    }
}
