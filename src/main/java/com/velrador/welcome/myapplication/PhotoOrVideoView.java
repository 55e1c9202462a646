/*
 * Shows one post from a profile, either one image or a grid of several, with the owner's name, a
 * status with clickable hashtags and mentions, like, share and save toggles, their counts, and a
 * comment box that has mention and tag autocomplete, emoji and speech input. onCreateView binds
 * the views, wires every listener and then starts setLikesAndComment. That fetch fills the shared
 * fields (owner id, count strings, status, comma-separated file names) that the later tap handlers
 * read and change. Navigation and list screens are handed to the parent fragment cast to
 * parent_of_profile, and comment work goes to a child showComments fragment found by the tag
 * "showComments". The host sets the post through youveGotMail or getLinkOfPhotoOrVideos.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.CharPolicy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.roger.catloadinglibrary.CatLoadingView;
import com.yalantis.phoenix.PullToRefreshView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment for a single post; its state lives in fields shared between view setup, network
 * callbacks and click listeners, so most handlers depend on a fetch having already answered.
 */
public class PhotoOrVideoView extends Fragment {
    private CatLoadingView catLoadingView;
    private FragmentActivity fragmentActivity;
    private CircleImageView circleImageView;
    private ImageView comment;
    private TextView show_comments;
    private ToggleButton saved;
    private Toolbar toolbar;
    private AutoLinkTextView statusOfProfile;
    private EmojiconEditText commentBox;
    private NestedScrollView nestedScrollView;
    private MenuItem edit_post,delete_item, hide_comment, show_comment;
    private View wrong_view;
    private CoordinatorLayout coordinatorLayout;
    private ToggleButton share;
    private ImageView backspace;
    private RelativeLayout relativeOfCommentBox;
    private RippleView share_ripple;
    private ImageView emojis;
    /**
     * Signed-in user's id, read from the "optieagle" preferences (default -1). It is compared with
     * ids in the fetch response to decide ownership and which toggles start checked.
     */
    private int SpecialId;
    private BounceInterpolator bounceInterpolator;
    /**
     * fullShare is the share count as text, null until the first fetch answers; totalImages keeps
     * the same comma-separated file list as message and is sent as data_name when deleting.
     */
    private String fullShare,totalImages;
    private ImageView speechVoice;
    private ImageView send;
    private String comment_text;
    protected serviceApi serviceApi;
    private PullToRefreshView pullToRefreshView;
    private TextView show_likes;
    private ToggleButton heartLikes;
    /**
     * Count strings from the last fetch; the like and share tap handlers parse and rewrite them so
     * the labels change without a refetch.
     */
    private String fullComments, fullLikes;
    private TextView mName;
    /**
     * Comma-separated file names of the post, used to place the images and passed on to the
     * comments child and to the parent's image and load-more screens.
     */
    private String message;
    private String name;
    /**
     * The image id held before the latest youveGotMail or getLinkOfPhotoOrVideos call;
     * getLinkOfPhotoOrVideos compares against it to skip a refetch of the same post.
     */
    protected int previousImageId;
    /**
     * user_id is the post owner's id, first set by youveGotMail and then overwritten by each
     * fetch; image_id is the post shown; comment_id comes from the fragment arguments and is
     * passed to the comments child.
     */
    private int user_id, image_id,comment_id;
    private TextView show_share;
    private ImageView imageView;
    private RippleView comment_ripple;
    private FrameLayout comments_show;
    private Handler handler;
    private RippleView load_more_comments_text;
    private RippleView likes_ripple;
    private ScaleAnimation scaleAnimation;
    private String fullStatus = "";
    private String photo_upload_name,username_photo_upload;
    /**
     * Position supplied by youveGotMail and handed to parent_of_profile.OnDestroyPhotoOrVideoView
     * after a delete succeeds.
     */
    private int container;
    private String[] images;
    /**
     * Records which of the hide or show actions is pending, so hideOrShowComment knows which menu
     * item to reveal once the server answers.
     */
    private boolean isHideComment;
    private LinearLayout round_to_round;


    @Override
    public void onAttach(Context context) {
        // The context is cast to FragmentActivity and kept, because onCreateView and every
        // listener use it for preferences, toasts, Glide and the network check; a host that is not
        // a FragmentActivity fails here.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // comment_id stays 0 when there are no arguments or the key is missing, since
        // Bundle.getInt defaults to 0.
        Bundle bundle = getArguments();
        if(bundle!=null){
            comment_id = bundle.getInt("comment_id");
        }
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_photo_or_video_view, container, false);
        circleImageView = coordinatorLayout.findViewById(R.id.circularImageView);
        comment = coordinatorLayout.findViewById(R.id.comment);
        show_comments = coordinatorLayout.findViewById(R.id.show_comments);
        saved = coordinatorLayout.findViewById(R.id.saved);
        toolbar = coordinatorLayout.findViewById(R.id.toolbar);
        statusOfProfile = coordinatorLayout.findViewById(R.id.status);
        commentBox = coordinatorLayout.findViewById(R.id.commentsBox);
        nestedScrollView = coordinatorLayout.findViewById(R.id.nestedScroll);
        nestedScrollView.setSmoothScrollingEnabled(false);
        emojis = coordinatorLayout.findViewById(R.id.emojies);
        wrong_view = coordinatorLayout.findViewById(R.id.wrong_view);
        share = coordinatorLayout.findViewById(R.id.share);
        relativeOfCommentBox = coordinatorLayout.findViewById(R.id.relativeOfCommentBox);
        share_ripple = coordinatorLayout.findViewById(R.id.share_Ripple);
        speechVoice = coordinatorLayout.findViewById(R.id.speechVoice);
        send = coordinatorLayout.findViewById(R.id.send);
        pullToRefreshView = coordinatorLayout.findViewById(R.id.pullToRefresh);
        show_likes = coordinatorLayout.findViewById(R.id.show_likes);
        heartLikes = coordinatorLayout.findViewById(R.id.heartLikes);
        backspace = coordinatorLayout.findViewById(R.id.backSpace);
        mName = coordinatorLayout.findViewById(R.id.mName);
        // The preferences are read before any listener runs, so SpecialId is set before a tap or a
        // fetch response compares against it.
        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);
        SpecialId = sharedPreferences.getInt("SpecialId",-1);
        show_share = coordinatorLayout.findViewById(R.id.show_share);
        imageView  = coordinatorLayout.findViewById(R.id.image);
        comment_ripple = coordinatorLayout.findViewById(R.id.ripple_comment);
        comments_show = coordinatorLayout.findViewById(R.id.comments_show);
        // Handler on the main looper, used for the delayed posts in refresh, delete and scroll
        // handling.
        handler = new Handler(fragmentActivity.getMainLooper());
        // serviceApi must exist before setLikesAndComment and the save, share and report calls use
        // it; the hide/show and like calls build their own instance.
        serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
        load_more_comments_text = coordinatorLayout.findViewById(R.id.load_more_comments);
        load_more_comments_text.setVisibility(View.GONE);
        likes_ripple = coordinatorLayout.findViewById(R.id.likes);
        Typeface typeface = ResourcesCompat.getFont(fragmentActivity, R.font.noto_sans);
        statusOfProfile.setTypeface(typeface, Typeface.BOLD);
        // Registers pinch zoom on the single-image view; setImagesFromThis registers it again once
        // the bitmap has loaded.
        new Zoomy.Builder(fragmentActivity).target(imageView).register();
        // Bounce from 70% to full size, pivoted at 70% of the view's width and height, over 500
        // ms; the same animation object is shared by the back button and the heart toggle.
        scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimation.setDuration(500);
        bounceInterpolator = new BounceInterpolator();
        scaleAnimation.setInterpolator(bounceInterpolator);
        round_to_round = coordinatorLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = coordinatorLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        // Listener wiring comes first; the fetch is started last, and its response fills the menu
        // items created by assembleMenuOnToolbar and the fields the listeners read.
        insertAnimationOfToggle();
        // The comments child receives image_id, message and user_id as they stand at this moment,
        // that is as youveGotMail last stored them, or as 0 and null if it has not run.
        load_comment_fragment();
        setBackSpace();
        heartLikesInProfile();
        mName_click_listener();
        speechVoiceSayHello();
        onRefresh();
        savedImageVideosOnServer();
        show_all_likes();
        listenerOfhashTag();
        send_share_data();
        show_full_share();
        show_full_comment();
        click_on_comment();
        emojies_listener();
        auto_complete_listener();
        ListenerOnCommentBox();
        sendCommentsOnServer();
        assembleMenuOnToolbar();
        load_more_comments_please();
        // Uses the image_id field as it stands now; later changes of post go through
        // getLinkOfPhotoOrVideos, which starts its own fetch.
        setLikesAndComment(image_id);
        return coordinatorLayout;
    }

    /**
     * All four owner-only items start hidden; setLikesAndComment shows delete, hide comment and
     * edit only when the fetched owner equals SpecialId. The report item is never hidden here.
     */
    private void assembleMenuOnToolbar() {
      toolbar.inflateMenu(R.menu.photo_view_options);
      Menu menu = toolbar.getMenu();
      delete_item = menu.findItem(R.id.delete);
      hide_comment = menu.findItem(R.id.comment);
      show_comment = menu.findItem(R.id.show_comment);
      edit_post = menu.findItem(R.id.edit_post);
      delete_item.setVisible(false);
      show_comment.setVisible(false);
      hide_comment.setVisible(false);
      edit_post.setVisible(false);
      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(final MenuItem item) {
              clickAssembleMenuItem(item);
              // Every item click is reported as handled, including ids not matched in
              // clickAssembleMenuItem.
              return true;
          }
      });
    }

    private void clickAssembleMenuItem(MenuItem item) {
        // Edit goes to the parent with the current status text, show and hide comment send a
        // request, report opens reportDialog, and delete asks for confirmation before sending. Any
        // other id does nothing.
        switch (item.getItemId()){
            case R.id.edit_post:
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if(parent_of_profile == null) return;
                // fullStatus is the status from the last fetch or from loadNewStatus, or "" if
                // neither has set it.
                parent_of_profile.setEditPost(fullStatus,image_id);
                break;
            case R.id.show_comment:
                // Show and hide build the same request and differ only in the key name and the
                // isHideComment value; offline, the request is not sent and an error toast
                // appears.
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if(networkInfo!=null&&networkInfo.isConnected()){
                    // A new loading dialog is shown that cannot be closed by touching outside;
                    // hideOrShowComment dismisses it in both its success and failure paths.
                    catLoadingView = new CatLoadingView();
                    if(catLoadingView.isVisible()){
                        return;
                    }else{
                        catLoadingView.show(getChildFragmentManager(),"");
                        catLoadingView.setCanceledOnTouchOutside(false);
                        catLoadingView.setText("");
                    }
                    // This request's user_id comes from linksAddress.getUser_id, not from
                    // SpecialId or the post owner field; mktime is the current time in epoch
                    // milliseconds.
                    Map<String,String> map = new HashMap<>();
                    map.put("show_comment_with_single_image_id",String.valueOf(image_id));
                    map.put("user_id",String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                    map.put("mktime",String.valueOf(new Date().getTime()));
                    // Set before the request starts, so the response handler swaps the items the
                    // right way: false here means hide becomes visible and show is hidden on
                    // success.
                    isHideComment = false;
                    hideOrShowComment(map);
                }else{
                    Toasty.error(fragmentActivity,"No Internet Connection" , Toast.LENGTH_SHORT, true).show();
                }
                break;
            case R.id.comment:
                networkInfo = linksAddress.networkInfo(fragmentActivity);
                if(networkInfo!=null&&networkInfo.isConnected()){
                    catLoadingView = new CatLoadingView();
                    if(catLoadingView.isVisible()){
                        return;
                    }else{
                        catLoadingView.show(getChildFragmentManager(),"");
                        catLoadingView.setCanceledOnTouchOutside(false);
                        catLoadingView.setText("");
                    }
                    Map<String,String> map = new HashMap<>();
                    map.put("hide_comment_with_single_image_id",String.valueOf(image_id));
                    map.put("user_id",String.valueOf(linksAddress.getUser_id(fragmentActivity)));
                    map.put("mktime",String.valueOf(new Date().getTime()));
                    isHideComment = true;
                    hideOrShowComment(map);
                }else{
                    Toasty.error(fragmentActivity,"No Internet Connection" , Toast.LENGTH_SHORT, true).show();
                }
                break;
            case R.id.report:
                reportDialog reportDialog = new reportDialog();
                reportDialog.show(getChildFragmentManager(),"reportDialog");
                reportDialog.setCancelable(false);
                break;
            case R.id.delete:
                // The network check runs inside the confirm click, so the dialog stays open with a
                // toast when offline, and it closes before the loading dialog appears when online.
                SweetAlertDialog pDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Delete")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes,delete it!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                                if(null!=networkInfo&&networkInfo.isConnected()){
                                    sweetAlertDialog.dismissWithAnimation();
                                    catLoadingView = new CatLoadingView();
                                    if(catLoadingView.isVisible()){
                                        return;
                                    }else{
                                        catLoadingView.show(getChildFragmentManager(),"");
                                        catLoadingView.setCanceledOnTouchOutside(false);
                                        catLoadingView.setText(".");
                                    }
                                    // Guards the status entry so a null status is sent as an empty
                                    // string rather than the text "null".
                                    if(fullStatus==null){
                                        fullStatus ="";
                                    }
                                    Map<String, String> map = new HashMap<>();
                                    map.put("deleteAndReportOfImages", "delete");
                                    map.put("image_id", String.valueOf(image_id));
                                    // The delete request carries the post owner's id (user_id),
                                    // unlike the hide and show requests, together with the full
                                    // file list in data_name.
                                    map.put("user_id", String.valueOf(user_id));
                                    map.put("mktime", String.valueOf(new Date().getTime()));
                                    map.put("status", String.valueOf(fullStatus));
                                    map.put("data_name", totalImages);
                                    DeleteImageAndVideosFromServer(map);
                                }else{
                                    Toasty.error(fragmentActivity, "internet connection is not available" ,
                                            Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        })
                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                pDialog.setCancelable(false);
                pDialog.show();
                break;
        }
    }

    /**
     * The parent opens the full comment list for this post with the current image_id, file list
     * and owner id.
     */
    private void load_more_comments_please() {
        load_more_comments_text.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if(parent_of_profile == null) return;
                parent_of_profile.setLoadMoreComments(image_id,message,user_id);
            }
        });
    }

    /**
     * The layout depends on the number of comma-separated names: one name uses the large image
     * view, two use a side-by-side pair, and three or more use a grid of up to five views. For
     * example "a.jpg,b.jpg,c.jpg" splits into three names and takes the grid branch.
     */
    private void setImagesFromThis(final String message) {
        images = message.split(",");
        // onDestroy nulls coordinatorLayout, so a fetch that answers after the fragment is
        // destroyed stops here before touching views.
        if(coordinatorLayout==null) return;
        if(images.length==1){
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(fragmentActivity.getApplicationContext()).asBitmap().load(linksAddress.getImageAddress(user_id, images[0])).diskCacheStrategy(DiskCacheStrategy.DATA).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int height = resource.getHeight();
                    height = linksAddress.pxToDp(height,fragmentActivity);
                    int width = resource.getWidth();
                    width = linksAddress.pxToDp(width,fragmentActivity);
                    // Integer division of the dp sizes: 400 wide by 300 high gives 1 and FIT_XY,
                    // while 300 wide by 400 high gives 0 and CENTER_CROP. Any image narrower than
                    // it is tall is cropped.
                    width = width/height;
                    if(width<=0){
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }else{
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    imageView.setImageBitmap(resource);
                }
            });

            new Zoomy.Builder(fragmentActivity).target(imageView).register();
        }else if(images.length==2){
            ImageView image_1 = coordinatorLayout.findViewById(R.id.image_1);
            ImageView image_2 = coordinatorLayout.findViewById(R.id.image_2);
            LinearLayout linearLayout = coordinatorLayout.findViewById(R.id.imageContainer2);
            linearLayout.setVisibility(View.VISIBLE);
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.getImageAddress(user_id, images[0])).diskCacheStrategy(DiskCacheStrategy.DATA).into(image_1);
            // Each of the two images opens the parent's full image viewer on tap; the last
            // argument is the 1-based position of the tapped image.
            Zoomy.Builder builder = new Zoomy.Builder(fragmentActivity).target(image_1);
            builder.tapListener(new TapListener() {
                @Override
                public void onTap(View view) {
                    parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                    if(parent_of_profile == null) return;
                    parent_of_profile.showAllImages(message,user_id,image_id,1);
                }
            });
            builder.register();
            GlideApp.with(fragmentActivity.getApplicationContext()).load(linksAddress.getImageAddress(user_id, images[1])).diskCacheStrategy(DiskCacheStrategy.DATA).into(image_2);
            Zoomy.Builder builder1 = new Zoomy.Builder(fragmentActivity).target(image_2);
            builder1.tapListener(new TapListener() {
                @Override
                public void onTap(View view) {
                    parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                    if(parent_of_profile == null) return;
                    parent_of_profile.showAllImages(message,user_id,image_id,2);
                }
            });
            builder1.register();
        }else{
            LinearLayout linearLayout = coordinatorLayout.findViewById(R.id.imageContainer1);
            linearLayout.setVisibility(View.VISIBLE);
            ImageView gridImageOne,gridImageTwo,gridImageThree,gridImageFour,gridImageFive;
            gridImageOne = coordinatorLayout.findViewById(R.id.image1);
            gridImageTwo  = coordinatorLayout.findViewById(R.id.image2);
            gridImageThree = coordinatorLayout.findViewById(R.id.image3);
            gridImageFour = coordinatorLayout.findViewById(R.id.image4);
            gridImageFive = coordinatorLayout.findViewById(R.id.image5);
            FrameLayout frameLayoutContainer = coordinatorLayout.findViewById(R.id.frameLayoutContainer);
            RelativeLayout textShow = coordinatorLayout.findViewById(R.id.textShow);
            TextView textView = coordinatorLayout.findViewById(R.id.text);
            ArrayList<ImageView> imageViews = home_class.addAllImagesInArraylist(gridImageOne, gridImageTwo, gridImageThree, gridImageFour, gridImageFive);
            // At most five names are placed. When the fourth (x == 3) is reached, the container
            // holding the fourth and fifth views is shown, so posts with three images keep it
            // hidden.
            for(int x=0;x<images.length;x++){
                if(x==5)break;
                if (x == 3) {
                    frameLayoutContainer.setVisibility(View.VISIBLE);
                }
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                // When there is no parent fragment, the loop stops early and the remaining grid
                // views get no image.
                if(parent_of_profile == null)return;
                home_class.addImagesOnImageViewFromPhoto(imageViews.get(x),images[x],fragmentActivity,user_id,images.length,x,parent_of_profile,message,image_id);
            }
            // The overlay shows how many images were left out of the grid; eight names give "+ 3".
            if(images.length>5){
                textShow.setVisibility(View.VISIBLE);
                textView.setText("+ " + (images.length - 5));
            }
        }
    }

    private void listenerOfhashTag() {
        // Link modes
        statusOfProfile.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_MENTION , AutoLinkMode.MODE_CUSTOM);
        statusOfProfile.setHashtagModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setSelectedStateColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        statusOfProfile.setMentionModeColor(ContextCompat.getColor(fragmentActivity, R.color.blue_dark));
        // Handle hashtag and mention clicks
        statusOfProfile.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if(parent_of_profile == null)return;
                // Mentions arrive as "@name" and hashtags as "#tag"; splitting on the marker
                // leaves an empty first element, so "@alice" gives index 1 = "alice". A bare
                // marker gives a single element and the click is ignored.
                if(AutoLinkMode.MODE_MENTION==autoLinkMode){
                    String[] strings = matchedText.split("@");
                    if(strings.length<=1) return;
                    hashTagClass.getMentionClasses(strings[1],fragmentActivity,parent_of_profile);
                }else if(AutoLinkMode.MODE_HASHTAG==autoLinkMode){
                    String[] strings = matchedText.split("#");
                    if(strings.length<=1) return;
                    // The hashtag screen also gets the address of the post's first image, taken
                    // from images as placed by setImagesFromThis.
                    parent_of_profile.loadHashTagLayout(strings[1],linksAddress.getImageAddress(user_id,images[0]));
                }
            }
        });
    }

    /**
     * Two independent popups are attached to the same comment box, one opened by '@' with the user
     * presenter and one opened by '#' with the tag presenter; each has its own click handler.
     */
    private void auto_complete_listener() {
        AutocompleteCallback<Object> mentionListener = new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                login login = (login) item;
                String username = login.getUsername();
                // The text after the last space is replaced by the chosen mention: "hi @al" has
                // its last space at index 2, keeps "hi" and becomes "hi @alice". With no space the
                // index becomes 0 and the whole text turns into "@alice".
                int words = commentBox.getText().toString().lastIndexOf(" ");
                String replace;
                words = words == -1 ? 0 : words;
                replace = commentBox.getText().toString().trim().substring(0, words) + " @" + username;
                commentBox.setText(replace.trim());
                int textLength = commentBox.getSelectionStart();
                int pos = replace.trim().length();
                // The cursor is moved to the selection start after setText plus the length of the
                // new text.
                commentBox.setSelection(textLength + pos);
                return true;
            }
            @Override
            public void onPopupVisibilityChanged(boolean shown) {
            }
        };
        AutocompleteCallback<Object> hashTagListener = new AutocompleteCallback<Object>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Object item) {
                login login = (login) item;
                String tagName = login.getHash_tag_name();
                // Only the part of the tag not yet typed is inserted: if the word at the cursor is
                // "sun" and the tag name is "sunset", "set" goes in at the cursor, which is then
                // moved past it.
                tagName = tagName.substring(getCurrentWord(commentBox).length());
                int textLength = commentBox.getSelectionStart();
                int pos = tagName.length();
                editable.insert(commentBox.getSelectionStart(),tagName);
                commentBox.setText(editable);
                commentBox.setSelection(textLength + pos);
                return true;
            }
            @Override
            public void onPopupVisibilityChanged(boolean shown) {
            }
        };
        Autocomplete.<Object>on(commentBox)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('@'))
                .with(new AutocompletePresenter(fragmentActivity))
                .with(mentionListener)
                .build();
        Autocomplete.<Object>on(commentBox)
                .with(new ColorDrawable(Color.WHITE))
                .with(new CharPolicy('#'))
                .with(new autoComplete_tags(fragmentActivity))
                .with(hashTagListener)
                .build();
    }
    /**
     * Scans the text for runs of word characters and returns the run that contains or touches the
     * cursor, or "" if none does. For "hi #sun" with the cursor at 7, "hi" spans 0 to 2 and is
     * skipped, while "sun" spans 4 to 7 and is returned; '#' is not a word character, so it is
     * never part of the result.
     */
    public String getCurrentWord(EditText editText) {
        String word = "";
        int cursorPos = editText.getSelectionStart();
        Spannable spn = editText.getText();
        Matcher m = Pattern.compile("\\w+")
                .matcher(spn);

        while (m.find()) {
            if (m.start() <= cursorPos && m.end() >= cursorPos) {
                word = spn.subSequence(m.start(), m.end())
                        .toString();
                break;
            }
        }
        return word;
    }

    private void emojies_listener() {
        emojis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EmojIconActions is built for each tap and attached to the comment box with
                // the emoji button as its toggle icon.
                new EmojIconActions(fragmentActivity, coordinatorLayout, commentBox, emojis).ShowEmojIcon();
            }
        });
    }

    private void show_full_comment() {
        comment_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The jump to the top comes first so that, when the posted runnable runs,
                // getScrollY() is 0 and the target becomes the comments container's top offset.
                nestedScrollView.scrollTo(0, 0);
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.smoothScrollTo(0, comments_show.getTop() - nestedScrollView.getScrollY());
                    }
                });
            }
        });
    }

    private void ListenerOnCommentBox() {
        commentBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: the microphone returns and send is greyed
                // out and disabled, so blank comments cannot be sent by this button.
                if (commentBox.getText().toString().trim().isEmpty()) {
                    speechVoice.setVisibility(View.VISIBLE);
                    DrawableCompat.setTint(send.getDrawable(), ContextCompat.getColor(fragmentActivity, R.color.dark_grey));
                    send.setEnabled(false);
                } else {
                    speechVoice.setVisibility(View.GONE);
                    send.setEnabled(true);
                    DrawableCompat.setTint(send.getDrawable(), ContextCompat.getColor(fragmentActivity, R.color.colorPrimaryDark));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void click_on_comment() {
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to 49 pixels below the bottom of wrong_view, keeping the horizontal
                // position, then focuses the comment box; sendScrollRequest repeats the same steps
                // after a delay.
                nestedScrollView.smoothScrollTo(nestedScrollView.getScrollX(),
                        wrong_view.getBottom() + 49);
                commentBox.requestFocus();
            }
        });
    }

    private void sendCommentsOnServer() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is kept in comment_text; an empty result sends nothing and
                // leaves the box as it is.
                comment_text = commentBox.getText().toString().trim();
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if(comment_text!=null&&!comment_text.equalsIgnoreCase("")){
                        showComments showComments = (showComments)
                                getChildFragmentManager().findFragmentByTag("showComments");
                        if(showComments != null) {
                            // The comments child does the sending; without that child the text is
                            // dropped, though the box is still cleared.
                            showComments.loadCommentDataAndSendToServer(comment_text);
                        }
                        commentBox.setText("");
                    }
                } else {
                    Toasty.error(fragmentActivity, "check your connection", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 500 is the request code used by the speech button; the first recognition result replaces
        // the whole box text and the cursor goes to its end.
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String say = results.get(0);
                commentBox.setText(say);
                commentBox.requestFocus();
                commentBox.setSelection(commentBox.getText().length());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void show_full_share() {
        share_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if(parent_of_profile == null) return;
                // The parent opens the list of shares for this post.
                parent_of_profile.load_share_fragment(image_id);
            }
        });
    }

    private void send_share_data() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fullShare holds the count from the last fetch. The count and label change
                // locally first, and the request sends insert or delete according to the new
                // checked state. Before a fetch has answered there is no count: the tap is undone.
                if (fullShare == null) {
                    share.setChecked(false);
                    return;
                }
                int share_count = Integer.parseInt(fullShare.trim());
                String share_data_in_textview;
                Map<String, String> map = new HashMap<>();
                map.put("image_id", String.valueOf(image_id));
                map.put("user_id", String.valueOf(SpecialId));
                map.put("mktime", String.valueOf(new Date().getTime()));

                // Worked example: fullShare "4" and the toggle now checked sends "insert", stores
                // "5" and shows "5 share". Unchecking from "1" sends "delete" and shows "0 share",
                // which also hides the share ripple.
                if (share.isChecked()) {
                    map.put("insert_or_delete_share_data", "insert");
                    share_count += 1;
                    fullShare = String.valueOf(share_count);
                    share_data_in_textview = fullShare + " share";
                } else {
                    map.put("insert_or_delete_share_data", "delete");
                    share_count -= 1;
                    fullShare = String.valueOf(share_count);
                    share_data_in_textview = fullShare + " share";
                }
                show_share.setText(share_data_in_textview);
                if (Integer.parseInt(fullShare) > 0) {
                    share_ripple.setVisibility(View.VISIBLE);
                } else {
                    share_ripple.setVisibility(View.GONE);
                }
                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                if (networkInfo != null && networkInfo.isConnected()) {
                    insert_share_data(map);
                } else {
                    share.setChecked(false);
                }
            }
        });
    }

    private void speechVoiceSayHello() {
        speechVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The speech result comes back through onActivityResult with request code 500; if
                // no app can handle the intent, a toast is shown instead.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                try {
                    startActivityForResult(intent, 500);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(fragmentActivity, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void insert_share_data(final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The spawned thread only enqueues the call, which Retrofit runs asynchronously.
                // The local count has already changed, so neither outcome touches the views.
                serviceApi.insert_share_data(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success success = response.body();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                    }
                });
            }
        }).start();
    }

    private void show_all_likes() {
        likes_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                if(parent_of_profile == null)return;
                // The parent opens the list of likes for this post; the second argument is always
                // 0 from this screen.
                parent_of_profile.load_all_likes(image_id,0);
            }
        });
    }

    private void load_comment_fragment() {
        showComments comment_fragment = new showComments();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The child is added under the tag "showComments", which every later lookup in this
        // fragment relies on. commit only schedules the transaction, so the arguments set below
        // are attached before the child is created.
        transaction.replace(comments_show.getId(), comment_fragment,
                "showComments").commit();
        Bundle bundle = new Bundle();
        bundle.putInt("image_id", image_id);
        bundle.putInt("comment_id",comment_id);
        bundle.putString("image_url", message);
        bundle.putInt("uploaded_image_id",user_id);
        comment_fragment.setArguments(bundle);
    }

    private void onRefresh() {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh refetches counts and flags; the indicator is cleared by the
                // response or failure, and in any case after five seconds.
                setLikesAndComment(image_id);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 5000);
            }
        });
    }

    /**
     * A new serviceApi is created for this call. On a successful response the hide and show items
     * swap according to isHideComment; an error status is handled as a failure.
     */
    private void hideOrShowComment(final Map<String, String> map) {
        // The thread only enqueues the call, and the views change in the callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = serviceGenerator.getRetrofit();
                serviceApi serviceApi = retrofit.create(serviceApi.class);
                serviceApi.setHideOrShowNotification(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if(response.isSuccessful()&& response.body()!=null){
                            Toast.makeText(fragmentActivity,"successful",Toast.LENGTH_SHORT).show();
                            if(isHideComment){
                                hide_comment.setVisible(false);
                                show_comment.setVisible(true);
                            }else{
                                hide_comment.setVisible(true);
                                show_comment.setVisible(false);
                            }
                            // The dialog dismissed here is the one created by the menu handler
                            // just before this request.
                            catLoadingView.dismiss();
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toasty.error(fragmentActivity,"something went wrong try again!"+t.getMessage(),Toast.LENGTH_SHORT,true).show();
                        catLoadingView.dismiss();
                    }
                });
            }
        }).start();
    }

    private void DeleteImageAndVideosFromServer(final Map<String, String> map) {
        // The delete item stays disabled while the request runs, so a second delete cannot be
        // started until a response or failure re-enables it.
        delete_item.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.deleteImageAndVideosFromServer(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        // Success requires both a body and the rename text "success", ignoring
                        // case and surrounding spaces; any other answer takes the error branch.
                        if (response.isSuccessful() && response.body() != null
                                && response.body().getRename().trim().equalsIgnoreCase("success")) {
                            final parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                            if(parent_of_profile == null)return;
                            delete_item.setEnabled(true);
                            // The parent is told to drop this view's container at once, and the
                            // loading dialog closes and the screen goes back half a second later.
                            parent_of_profile.OnDestroyPhotoOrVideoView(container);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    catLoadingView.dismiss();
                                    parent_of_profile.getBackLayout();
                                }
                            }, 500);
                        } else {
                            // On a server-side error the item is enabled again right away, while
                            // the dialog closes after 500 ms.
                            delete_item.setEnabled(true);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    catLoadingView.dismiss();
                                }
                            }, 500);
                            Toast.makeText(fragmentActivity, "something wrong try after sometime", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        delete_item.setEnabled(true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                catLoadingView.dismiss();
                            }
                        }, 500);
                        Toast.makeText(fragmentActivity, "something wrong try! after some time"+t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void savedImageVideosOnServer() {
        saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("image_id", String.valueOf(image_id));
                map.put("user_id", String.valueOf(SpecialId));
                // The toggle has already changed state when this runs, so checked means save and
                // unchecked means remove. The request is sent without a network check or a change
                // to any label.
                if (saved.isChecked()) {
                    map.put("savedImageVideosOnServer", "saved");
                } else {
                    map.put("savedImageVideosOnServer", "delete");
                }
                writeSavedDataOnServer(map);
            }
        });
    }

    private void writeSavedDataOnServer(final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                serviceApi.savedImageVideosOnServer(map).enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            success success = response.body();
                            // Only a "failed" rename is logged; a failed call is ignored and the
                            // toggle keeps its new state.
                            if (success.getRename().trim().equalsIgnoreCase("failed")) {
                                Log.i("server_side_error", "" + response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    /**
     * Fetches counts and flags for one post and rebuilds the screen from the response. Each
     * element of the list overwrites the same fields and views, so with several elements the last
     * one wins; an empty list changes nothing and leaves the refresh indicator to onRefresh's
     * delayed reset.
     */
    private void setLikesAndComment(final int image_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("fetch_likes_and_comment_count", String.valueOf(image_id));
                map.put("user_id", String.valueOf(SpecialId));
                serviceApi.fetch_likes_and_comment_count(map).enqueue(new Callback<List<imageOrVideoData>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<imageOrVideoData>> call, @NonNull Response<List<imageOrVideoData>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (imageOrVideoData addData : response.body()) {
                                // The owner id is replaced by the server's value before the
                                // ownership checks and image addresses below use it.
                                user_id = addData.getAdd_data_user_id();
                                pullToRefreshView.setRefreshing(false);
                                // Ripples are hidden when a count is zero but are never shown
                                // here; only the like and share tap handlers make them visible
                                // again.
                                if (addData.getCount_likes() == 0) {
                                    likes_ripple.setVisibility(View.GONE);
                                }
                                photo_upload_name = addData.getName();
                                username_photo_upload = addData.getUsername();
                                if (addData.getShare_count() == 0) {
                                    share_ripple.setVisibility(View.GONE);
                                }
                                if(addData.getCount_comment()==0){
                                    comment_ripple.setVisibility(View.GONE);
                                }
                                // The status is shown as the bold owner name followed by the
                                // status text; an empty status leaves the previous text and
                                // fullStatus unchanged.
                                if(!addData.getStatus().isEmpty()) {
                                    statusOfProfile.setVisibility(View.VISIBLE);
                                    SpannableStringBuilder next = new SpannableStringBuilder(addData.getName());
                                    next.setSpan(new StyleSpan(Typeface.BOLD), 0, addData.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    statusOfProfile.setAutoLinkText(next + " " + addData.getStatus());
                                    fullStatus = addData.getStatus();
                                }
                                name = addData.getName();
                                // Owner-only menu items appear only when the fetched owner is the
                                // signed-in user.
                                if (user_id == SpecialId) {
                                    delete_item.setVisible(true);
                                    hide_comment.setVisible(true);
                                    edit_post.setVisible(true);
                                }
                                // A hide marker equal to SpecialId means this user hid the
                                // comments, so the menu offers show instead of hide. Any other
                                // positive marker hides the comment box and the load-more control,
                                // while 0 leaves both as they are.
                                if(addData.getHide_comment_image_id()==SpecialId){
                                    show_comment.setVisible(true);
                                    hide_comment.setVisible(false);
                                }else if(addData.getHide_comment_image_id()>0){
                                    relativeOfCommentBox.setVisibility(View.GONE);
                                    load_more_comments_text.setVisibility(View.GONE);
                                }
                                message = addData.getData_name();
                                // Image placement is skipped when the response has no file list.
                                if (message != null) {
                                    setImagesFromThis(message);
                                }
                                totalImages = addData.getData_name();

                                fullLikes = String.valueOf(addData.getCount_likes());
                                String likes_in_textview = fullLikes + " likes";
                                show_likes.setText(likes_in_textview);

                                // From here on fullShare and fullLikes are non-null, which unlocks
                                // the share and like tap handlers.
                                fullShare = String.valueOf(addData.getShare_count());
                                String share_in_textview = fullShare + " share";
                                show_share.setText(share_in_textview);

                                fullComments = String.valueOf(addData.getCount_comment());
                                // The load-more control appears only for more than twelve
                                // comments, so 12 keeps it hidden and 13 shows it.
                                if(addData.getCount_comment()>12){
                                    load_more_comments_text.setVisibility(View.VISIBLE);
                                }
                                round_to_round.setVisibility(View.GONE);
                                String comments_in_textview = fullComments + " comment";
                                show_comments.setText(comments_in_textview);
                                mName.setText(addData.getName());
                                // Each toggle is checked when the server reports the signed-in
                                // user in its matching field. Calling setChecked on heartLikes
                                // also fires its change listener and plays the bounce animation.
                                if (addData.getLikes_user_id() == SpecialId) {
                                    heartLikes.setChecked(true);
                                } else {
                                    heartLikes.setChecked(false);
                                }
                                if (addData.getSave_people_data() == SpecialId) {
                                    saved.setChecked(true);
                                } else {
                                    saved.setChecked(false);
                                }
                                if (addData.getShare_user_id() == SpecialId) {
                                    share.setChecked(true);
                                } else {
                                    share.setChecked(false);
                                }
                                linksAddress.cacheGlide(circleImageView, addData.getProfile_pic(), user_id, fragmentActivity,true);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 50);
                            }
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<imageOrVideoData>> call, @NonNull Throwable t) {
                        // Non-2xx responses are routed here too, so the refresh indicator and
                        // round_to_round are cleared and an error toast appears in every failure
                        // case.
                        pullToRefreshView.setRefreshing(false);
                        round_to_round.setVisibility(View.GONE);
                        Toasty.error(fragmentActivity,"something went wrong try again!",Toast.LENGTH_SHORT,true).show();
                    }
                });
            }
        }).start();
    }

    private void heartLikesInProfile() {
        heartLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like count never goes below zero locally. Unchecking at 0 returns before the
                // label changes and before any request is sent. Before a fetch has answered there
                // is no count: the tap is undone.
                if (fullLikes == null) {
                    heartLikes.setChecked(false);
                    return;
                }
                int likesInNumber = Integer.parseInt(fullLikes);
                String likes_in_textview;
                Map<String, String> map = new HashMap<>();
                map.put("image_id", String.valueOf(image_id));
                map.put("user_id", String.valueOf(SpecialId));
                map.put("mktime", String.valueOf(new Date().getTime()));
                map.put("getLikesOnPost", "getLikesOnPost");
                // Worked example: fullLikes "0" and the toggle checked sends "get_heart", stores
                // "1", shows "1 likes" and makes the likes ripple visible. Unchecking at "2" sends
                // "delete_heart" and shows "1 likes".
                if (heartLikes.isChecked()) {
                    map.put("unKnown", "get_heart");
                    likesInNumber += 1;
                    fullLikes = String.valueOf(likesInNumber);
                    likes_in_textview = fullLikes + " likes";
                } else {
                    map.put("unKnown", "delete_heart");
                    if (likesInNumber <= 0) return;
                    likesInNumber -= 1;
                    fullLikes = String.valueOf(likesInNumber);
                    likes_in_textview = fullLikes + " likes";
                }
                show_likes.setText(likes_in_textview.trim());
                if (Integer.parseInt(fullLikes) > 0) {
                    likes_ripple.setVisibility(View.VISIBLE);
                } else {
                    likes_ripple.setVisibility(View.GONE);
                }
                // Unlike share, the like request is sent without a connectivity check.
                makeSendRequest(map);
            }
        });
    }

    /**
     * A fresh service instance is built for each like and the call is enqueued from the calling
     * thread. An empty rename is logged as success and anything else as an error; no view changes
     * either way.
     */
    private void makeSendRequest(Map<String, String> map) {
        Retrofit retrofit = serviceGenerator.getRetrofit();
        serviceApi serviceApi = retrofit.create(serviceApi.class);
        serviceApi.getLikesOnAction(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                success success = response.body();
                if (response.isSuccessful() && response.body() != null && success.getRename().isEmpty()) {
                    Log.i("server side error", "ok message");
                } else {
                    Log.i("server side error", "" + response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

            }
        });
    }

    private void mName_click_listener() {
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                // Opens the owner's profile using the id, username and display name stored by the
                // last fetch.
                parent_of_profile.loadProfile(user_id, username_photo_upload, photo_upload_name);
            }
        });
    }

    private void setBackSpace() {
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounce starts on the back button before the parent swaps the layout.
                v.startAnimation(scaleAnimation);
                parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
                parent_of_profile.getBackLayout();
            }
        });
    }

    private void insertAnimationOfToggle() {
        // The animation plays on every checked change, whether from a tap or from setChecked in
        // the fetch response.
        heartLikes.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.startAnimation(scaleAnimation);
            }
        });
    }

    @Override
    public void onDestroy() {
        // coordinatorLayout is nulled so that setImagesFromThis, reached from a fetch answering
        // late, returns before touching views.
        catLoadingView = null;
        coordinatorLayout = null;
        comments_show = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the post to show without fetching anything; the previous image id is kept in
     * previousImageId before being replaced.
     */
    public void youveGotMail(String message, int image_id, int user_id, int position) {
        this.message = message;
        previousImageId = this.image_id;
        this.image_id = image_id;
        this.container = position;
        this.user_id = user_id;
    }
    public void getLinkOfPhotoOrVideos(String link,int image_id,int containerId){
        previousImageId = this.image_id;
        this.image_id = image_id;
        // The image is loaded at 350 by 350 into the single-image view. A refetch happens only
        // when the id changes, so 7 to 7 loads the picture alone while 7 to 9 also refetches.
        GlideApp.with(fragmentActivity.getApplicationContext()).load(link).override(350,350).
                diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
        if(previousImageId != image_id){
            setLikesAndComment(image_id);
        }
    }

    public void loadProfile(int usersId, String usernameUploadedImage, String photoUploadedBy) {
        parent_of_profile parent_of_profile = (parent_of_profile) getParentFragment();
        parent_of_profile.loadProfile(usersId,usernameUploadedImage,photoUploadedBy);
    }
    public void loadCommentwhenDestroyShowProfileFollowersData(ArrayList<login> arrayListLogin, int addedComments) {
        if(arrayListLogin == null || arrayListLogin.isEmpty()) return;
        // Takes the number before the first space of the comment label and adds the new comments:
        // "12 comment" plus 3 becomes "15 comment". A null or empty list leaves the label
        // unchanged.
        show_comments.setText((Integer.parseInt(show_comments.getText().toString().split(" ")[0]) + addedComments) + " comment");
    }

    /**
     * Forwards to the comments child and does nothing if that child has not been added.
     */
    public void reloadreply(int id, int size) {
        showComments showComments = (showComments)
                getChildFragmentManager().findFragmentByTag("showComments");
        if(showComments == null) return;
        showComments.reloadreply(id, size);
    }

    /**
     * Sends a report text for this post under the signed-in user; the call is enqueued directly,
     * and only a "failed" rename is logged.
     */
    public void sendReportOnServer(String message) {
        Map<String,String> map = new HashMap<>();
        map.put("reportProblem",message);
        map.put("user_id",String.valueOf(SpecialId));
        map.put("image_id",String.valueOf(image_id));
        serviceApi.insert_data_on_server(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                if (response.isSuccessful() && response.body() != null) {
                    success success = response.body();
                    if (success.getRename().trim().equalsIgnoreCase("failed")) {
                        Log.i("server_side_error", "" + response);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Forwards an adapter update to the comments child; with no child under the "showComments" tag
     * the call has no effect.
     */
    public void changeAdapterValueAtPosition(int image_id, login login, int username_profile_imageId) {
        showComments showComments = (showComments)
                getChildFragmentManager().findFragmentByTag("showComments");
        if(showComments == null) return;
        showComments.changeAdapterValueAtPosition(image_id,login,username_profile_imageId);
    }

    public void sendScrollRequest() {
            // The one-second delay lets the layout settle before scrolling to the same spot the
            // comment icon uses and focusing the box.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.smoothScrollTo(nestedScrollView.getScrollX(),
                            wrong_view.getBottom() + 49);
                    commentBox.requestFocus();
                }
            }, 1000);
    }

    public void loadNewStatus(String status) {
        // An empty status is ignored, so the previous text stays. The bold prefix uses name from
        // the last fetch, and fullStatus is updated so that edit and delete carry the new text.
        if(status.length()>0){
            statusOfProfile.setVisibility(View.VISIBLE);
            SpannableStringBuilder next = new SpannableStringBuilder(name);
            next.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusOfProfile.setAutoLinkText(next + " " + status);
            fullStatus = status;
        }
    }
}
