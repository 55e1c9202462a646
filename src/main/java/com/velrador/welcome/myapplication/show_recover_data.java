/*
 * A fragment that shows one post: its images, laid out according to how many there are, and its
 * author's name, avatar, status and like/comment/share counts fetched from the server. onAttach
 * keeps the host activity. onCreateView reads the post's arguments, builds the image layout, looks
 * up the views, starts the fetch and wires the listeners. The fields user_id, image_id and images
 * are filled first and then read by both the network callback and the click handlers.
 * Pull-to-refresh repeats the fetch. Taps on the name, the back button, images, hashtags and
 * mentions are all handed to the enclosing parent_of_profile fragment.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class show_recover_data extends Fragment {

    /**
     * Holds the "name status" text with clickable hashtags and mentions. It stays hidden until a
     * response brings a non-empty status.
     */
    private AutoLinkTextView statusOfProfile;
    /**
     * Post id sent with the count request and passed on when an image tap opens the full image
     * view.
     */
    private int image_id;
    private String message;
    /**
     * The host activity, kept from onAttach. It serves as the Context for Glide, Toasts, colours,
     * Zoomy and the refresh Handler.
     */
    private FragmentActivity fragmentActivity;
    private TextView show_comment, show_likes, show_share, name;
    private ImageView goBack, imageView;
    private PullToRefreshView pullToRefreshView;
    private CircleImageView circleImageView;
    /**
     * Owner of the post. It builds every image address and is the profile opened when the name is
     * tapped.
     */
    private int user_id;
    private boolean is_show_recover;
    /**
     * The "url" argument split on commas, e.g. "a.jpg,b.jpg" gives two entries. images[0] is also
     * used when a hashtag is tapped.
     */
    private String[] images;
    private LinearLayout round_linear;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_show_recover_data, container, false);
        // With no arguments the ids stay 0 and message stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            is_show_recover = bundle.getBoolean("is_show_recover", false);
            image_id = bundle.getInt("image_id");
            // Despite the key name, this is a comma-separated list of image names for user_id, not
            // a single address.
            message = bundle.getString("url");
            bundle.getInt("position");
            user_id = bundle.getInt("user_id");
        }
        // This must run before listenerOfhashTag, because the hashtag handler reads images[0].
        setImagesFromThis(message, coordinatorLayout);
        statusOfProfile = coordinatorLayout.findViewById(R.id.status);
        show_likes = coordinatorLayout.findViewById(R.id.show_likes);
        show_comment = coordinatorLayout.findViewById(R.id.show_comments);
        show_share = coordinatorLayout.findViewById(R.id.show_share);
        goBack = coordinatorLayout.findViewById(R.id.backSpace);
        pullToRefreshView = coordinatorLayout.findViewById(R.id.pullToRefresh);
        circleImageView = coordinatorLayout.findViewById(R.id.circularImageView);
        // Runs before name and round_linear are looked up. The callback that writes to them
        // arrives asynchronously.
        fetch_likes_comment_share();
        statusOfProfile.setVisibility(View.GONE);
        name = coordinatorLayout.findViewById(R.id.mName);
        round_linear = coordinatorLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = coordinatorLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        goBack_listener();
        load_own_profile();
        onRefresh();
        listenerOfhashTag();
        return coordinatorLayout;
    }

    /**
     * Each pull re-sends the count request. The spinner is stopped either by a successful response
     * or by the 3-second timer, whichever comes first, so a failed request still ends the refresh.
     */
    private void onRefresh() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetch_likes_comment_share();
                // The Handler is bound to the main looper, so setRefreshing(false) runs on the UI
                // thread.
                new Handler(fragmentActivity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 3000);
            }
        });
    }

    private void load_own_profile() {
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getParentFragment is null when this fragment is not nested, and then the tap is
                // ignored. A parent of any other type makes the cast throw.
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if (parent_of_profile == null) return;
                // Opens the author's profile. Both null arguments are passed as they stand.
                parent_of_profile.loadProfile(user_id, null, null);
            }
        });
    }

    private void goBack_listener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if (parent_of_profile == null) return;
                // Returning to the previous layout is left entirely to the parent fragment.
                parent_of_profile.getBackLayout();

            }
        });
    }

    private void listenerOfhashTag() {
        // Hashtags and mentions share one colour, and the pressed state uses that colour too.
        statusOfProfile.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_CUSTOM);
        statusOfProfile.setHashtagModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setSelectedStateColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setMentionModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if (parent_of_profile == null) return;
                if (AutoLinkMode.MODE_MENTION == autoLinkMode) {
                    // The text is split on the marker and the piece after the first one is used:
                    // "@ann" gives ["", "ann"], so "ann" is looked up. A match with nothing after
                    // the marker gives length ≤ 1 and is ignored.
                    String[] splt = matchedText.split("@");
                    if (splt.length <= 1) return;
                    hashTagClass.getMentionClasses(splt[1], fragmentActivity, parent_of_profile);
                } else {
                    if (AutoLinkMode.MODE_HASHTAG == autoLinkMode) {
                        // "#travel" gives "travel". For "#a#b" only "a" is passed. The address of
                        // the post's first image goes with it.
                        String[] splt = matchedText.split("#");
                        if (splt.length <= 1) return;
                        parent_of_profile.loadHashTagLayout(splt[1], linksAddress.getImageAddress(user_id, images[0]));
                    }
                }
            }
        });
    }

    /**
     * The thread only builds and enqueues the Retrofit call. Retrofit itself runs the request
     * asynchronously and invokes the callback.
     */
    private void fetch_likes_comment_share() {
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // The server is asked for the counts of image_id on behalf of user_id, sent as
                // form-style key/value pairs.
                map.put("fetch_likes_comment_recover_data", String.valueOf(image_id));
                map.put("user_id", String.valueOf(user_id));
                Call<List<imageOrVideoData>> call = linksAddress.retrofitOfService(fragmentActivity).fetch_likes_and_comment_count(map);
                call.enqueue(new Callback<List<imageOrVideoData>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<imageOrVideoData>> call,
                                           @NonNull Response<List<imageOrVideoData>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                return;
                            }
                            // Every element writes to the same views, so with several elements the
                            // last one wins. An empty list changes nothing.
                            for (imageOrVideoData alt : response.body()) {
                                // The labels are the raw counts with a suffix, e.g. 12 likes, 3
                                // comments and 0 shares show "12 Likes", "3 comments", "0 share".
                                String likes_text = alt.getCount_likes() + " Likes";
                                String comments_text = alt.getCount_comment() + " comments";
                                String share_text = alt.getShare_count() + " share";
                                show_likes.setText(likes_text);
                                show_comment.setText(comments_text);
                                name.setText(alt.getName());
                                pullToRefreshView.setRefreshing(false);
                                // Once data has arrived, this container is hidden for good. Later
                                // refreshes leave it hidden.
                                round_linear.setVisibility(View.GONE);
                                linksAddress.cacheGlide(circleImageView, alt.getProfile_pic(), user_id, fragmentActivity,
                                        true);
                                show_share.setText(share_text);
                                // An empty or null status keeps the status view hidden, or leaves
                                // whatever an earlier response showed.
                                if (!TextUtils.isEmpty(alt.getStatus())) {
                                    statusOfProfile.setVisibility(View.VISIBLE);
                                    SpannableStringBuilder builder = new SpannableStringBuilder(alt.getName());
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, alt.getName().length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The text is the author's name, a space, then the status,
                                    // e.g. "Ann" and "hi #trip" give "Ann hi #trip". The hashtag
                                    // in it becomes clickable.
                                    statusOfProfile.setAutoLinkText(builder + " " + alt.getStatus());
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<List<imageOrVideoData>> call, @NonNull Throwable t) {
                        // A failure only shows a Toast. A pull-refresh spinner is still stopped by
                        // the timer.
                        Toast.makeText(fragmentActivity, "something went wrong try again!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        thread.start();
    }

    private void setImagesFromThis(final String imagesUrl, CoordinatorLayout coordinatorLayout) {
        // The number of comma-separated names picks one of three layouts: one image, two side by
        // side, or a grid of up to five.
        images = imagesUrl.split(",");
        if (images.length == 1) {
            // Single image: pick the scale type from the bitmap's aspect once loaded.
            imageView = coordinatorLayout.findViewById(R.id.image);
            imageView.setVisibility(View.VISIBLE);
            // Loading the image as a Bitmap gives its dimensions before display. Using the
            // application context means the request is not tied to this fragment's lifecycle. DATA
            // caches the downloaded source on disk.
            GlideApp.with(fragmentActivity.getApplicationContext()).asBitmap().load(linksAddress.
                    getImageAddress(user_id, images[0])).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int height = linksAddress.pxToDp(resource.getHeight(), fragmentActivity);
                            int width = linksAddress.pxToDp(resource.getWidth(), fragmentActivity);
                            // This is integer division: it is 0 when the image is narrower than it
                            // is tall and at least 1 otherwise. For example, 300×600 gives 0 and
                            // CENTER_CROP, while 600×300 gives 2 and FIT_XY.
                            if (width / height <= 0) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            imageView.setImageBitmap(resource);
                        }
                    });
            // Pinch-zoom is registered at once on the view, before the bitmap has arrived.
            new Zoomy.Builder(fragmentActivity).target(imageView).register();
        } else if (images.length == 2) {
            ImageView imageView1, imageView2;
            imageView1 = coordinatorLayout.findViewById(R.id.image_1);
            imageView2 = coordinatorLayout.findViewById(R.id.image_2);
            LinearLayout linearLayout = coordinatorLayout.findViewById(R.id.imageContainer2);
            linearLayout.setVisibility(View.VISIBLE);
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.
                    getImageAddress(user_id, images[0])).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView1);
            Zoomy.Builder builder = new Zoomy.Builder(fragmentActivity).target(imageView1);
            builder.tapListener(new TapListener() {
                @Override
                public void onTap(View targetView) {
                    parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                    if (parent_of_profile == null) return;
                    // A tap opens the full image view for the post. The last argument is a 1-based
                    // index, 1 for the left image and 2 for the right.
                    parent_of_profile.showAllImages(imagesUrl, user_id, image_id, 1);
                }
            });
            builder.register();
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.
                    getImageAddress(user_id, images[1])).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView2);
            Zoomy.Builder builder1 = new Zoomy.Builder(fragmentActivity).target(imageView2);
            builder1.tapListener(new TapListener() {
                @Override
                public void onTap(View targetView) {
                    parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                    if (parent_of_profile == null) return;
                    parent_of_profile.showAllImages(imagesUrl, user_id, image_id, 2);
                }
            });
            builder1.register();
        } else {
            // Three or more images share a grid of five fixed ImageViews, filled in order by
            // home_class.
            LinearLayout linearLayout1 = coordinatorLayout.findViewById(R.id.imageContainer1);
            LinearLayout linearLayout2 = coordinatorLayout.findViewById(R.id.linear1);
            LinearLayout linearLayout3 = coordinatorLayout.findViewById(R.id.linear2);
            linearLayout1.setVisibility(View.VISIBLE);
            ImageView image1, image2, image3, image4, image5;
            image1 = coordinatorLayout.findViewById(R.id.image1);
            image2 = coordinatorLayout.findViewById(R.id.image2);
            image3 = coordinatorLayout.findViewById(R.id.image3);
            image4 = coordinatorLayout.findViewById(R.id.image4);
            image5 = coordinatorLayout.findViewById(R.id.image5);
            FrameLayout frameLayout = coordinatorLayout.findViewById(R.id.frameLayoutContainer);
            RelativeLayout relativeLayout = coordinatorLayout.findViewById(R.id.textShow);
            TextView textView = coordinatorLayout.findViewById(R.id.text);
            ArrayList<ImageView> imageViews = home_class.addAllImagesInArraylist(image1, image2, image3, image4, image5);
            // With exactly three images the two inner rows are given width 0 and a fixed 570-pixel
            // height.
            if (images.length == 3) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout2.getLayoutParams();
                params.width = 0;
                params.height = 570;
                linearLayout2.setLayoutParams(params);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) linearLayout3.getLayoutParams();
                params1.width = 0;
                params1.height = 570;
                linearLayout3.setLayoutParams(params1);
            }
            // At most five images are shown; the rest are counted in the "+ n" label.
            for (int k = 0; k < images.length; k++) {
                if (k == 5) {
                    break;
                }
                // The frame holding slots four and five is shown only once a fourth image exists.
                if (k == 3) {
                    frameLayout.setVisibility(View.VISIBLE);
                }
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                // Without a parent fragment the whole method returns here, so the grid stays empty
                // and the "+ n" label is never set.
                if (parent_of_profile == null) return;
                ImageView imageView = imageViews.get(k);
                // Each slot gets its image name, its index k and the total count, plus the full
                // list and post id, so home_class can set up its tap handling.
                home_class.addImagesOnImageViewFromPhoto(imageView, images[k], fragmentActivity, user_id, images.length,
                        k, parent_of_profile, imagesUrl, image_id);
            }
            if (images.length > 5) {
                relativeLayout.setVisibility(View.VISIBLE);
                // The label counts the images past the fifth slot: seven images show five and "+
                // 2".
                int img = images.length - 5;
                textView.setText("+ " + img);
            }

        }
    }
}
