/*
 * Binds each post in the shared list to a feed row. It chooses which parts of the row to show,
 * loads one, two or several pictures through Glide, and wires each button to the Listener set by
 * setListener. Rows are recycled, so onBindViewHolder first hides every optional part and then
 * shows again only what the current post needs. Like, save and share clicks go to toggle_listener
 * with the button and position, while the other taps go to callListener with a string key. Both
 * setters must run before a click arrives, since handlers call those fields directly.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class home_page_adapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself; positions index straight into it and getItemCount returns its
     * size.
     */
    private final ArrayList<home_bean_class> arrayList;
    private Listener listener;
    /**
     * Rebuilt on every bind and shared by all rows, so each heart plays the most recently built
     * animation.
     */
    private BounceInterpolator bounceInterpolator;
    private ScaleAnimation scaleAnimation;
    /**
     * Passed to home_class.attachPopUp when a row's overflow menu is opened.
     */
    private final FragmentManager fragmentManager;
    private connection_frame_interface connection_frame_interface;
    private int count;
    /**
     * Defaults to false, so the connection frame stays hidden until setConnectionFrame(true) is
     * called.
     */
    private boolean isHomeFeed;


    public home_page_adapter(ArrayList<home_bean_class> arrayList, FragmentManager fragmentManager) {
        this.arrayList = arrayList;
        this.fragmentManager = fragmentManager;
    }


    /**
     * Called when the button inside the last row's connection frame is clicked.
     */
    public interface connection_frame_interface {
        void connectionFrame();
    }

    public interface Listener {
        /**
         * Receives the type "heart", "saved" or "share", together with the button itself and the
         * row position.
         */
        void toggle_listener(String type, home_bean_class home_bean_class, ToggleButton toggleButton, int position);

        /**
         * Receives the type "comment", "name", "notice", "likes" or "comments" along with the
         * tapped post.
         */
        void callListener(String type, home_bean_class home_bean_class);


        void openphotoOrVideoView(String name, home_bean_class home_bean_class);

        /**
         * Called with id 0 when the second picture of a two-picture post is tapped; multi-picture
         * rows pass the listener on to home_class.addImagesOnImageView.
         */
        void showAllImages(home_bean_class home_bean_class, int id);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConnectionFrame(connection_frame_interface connection_frame_interface) {
        this.connection_frame_interface = connection_frame_interface;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.home_adapter_layout, viewGroup, false);
        return new viewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        final RelativeLayout relativeLayout = ((viewHolder) viewHolder).relativeLayout;
        final home_bean_class home_bean_class = arrayList.get(position);
        final ImageView image_layout = relativeLayout.findViewById(R.id.image);
        final ToggleButton toggleButton = relativeLayout.findViewById(R.id.heartLikes);
        ImageView commentButton = relativeLayout.findViewById(R.id.comment);
        ImageView expanded_menu = relativeLayout.findViewById(R.id.expanded_menu);
        final ToggleButton share = relativeLayout.findViewById(R.id.share);
        RelativeLayout profile_container = relativeLayout.findViewById(R.id.profile_container);
        RelativeLayout likesOrComment = relativeLayout.findViewById(R.id.likesOrComment);
        final LinearLayout connection_frame = relativeLayout.findViewById(R.id.connection_frame);

        // The frame appears only on the last row, in the home feed, and while the list is short:
        // with 5 items, position 4 shows it, but with 9 items no row does.
        if ((arrayList.size() - 1) == position && isHomeFeed && getItemCount() <= 8) {
            connection_frame.setVisibility(View.VISIBLE);

            Button button = relativeLayout.findViewById(R.id.button123);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    connection_frame_interface.connectionFrame();
                }
            });

        } else {
            connection_frame.setVisibility(View.GONE);
        }


        // A null entry binds nothing past this point: it shows only the connection frame, so the
        // parts a recycled row showed for its previous post (and their handlers) are hidden.
        if (home_bean_class == null) {
            profile_container.setVisibility(View.GONE);
            likesOrComment.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);
            relativeLayout.findViewById(R.id.imageContainer1).setVisibility(View.GONE);
            relativeLayout.findViewById(R.id.imageContainer2).setVisibility(View.GONE);
            relativeLayout.findViewById(R.id.showTotalContainer).setVisibility(View.GONE);
            relativeLayout.findViewById(R.id.notice).setVisibility(View.GONE);
            return;
        }

        final TextView noticeText = relativeLayout.findViewById(R.id.notice);
        CircleImageView profilePic = relativeLayout.findViewById(R.id.profile_pic);

        RelativeTimeTextView timestamp = relativeLayout.findViewById(R.id.timestamp);
        // The post time is read as a number after trimming; a value that is not numeric makes
        // parseLong throw NumberFormatException.
        timestamp.setReferenceTime(Long.parseLong(home_bean_class.getMktime().trim()));


        RippleView likes = relativeLayout.findViewById(R.id.likes);
        RippleView ripple_comment = relativeLayout.findViewById(R.id.ripple_comment);


        ToggleButton save = relativeLayout.findViewById(R.id.saved);
        final RelativeLayout showTotalContainer = relativeLayout.findViewById(R.id.showTotalContainer);

        profile_container.setVisibility(View.VISIBLE);
        likesOrComment.setVisibility(View.VISIBLE);

        showTotalContainer.setVisibility(View.VISIBLE);


        final ImageView image1 = relativeLayout.findViewById(R.id.image1);
        final ImageView image2 = relativeLayout.findViewById(R.id.image2);
        final ImageView image3 = relativeLayout.findViewById(R.id.image3);
        final ImageView image4 = relativeLayout.findViewById(R.id.image4);
        final ImageView image5 = relativeLayout.findViewById(R.id.image5);
        final ImageView image_1 = relativeLayout.findViewById(R.id.image_1);
        final ImageView image_2 = relativeLayout.findViewById(R.id.image_2);

        // Every picture slot and container is hidden first, so a recycled row cannot keep showing
        // the previous post's pictures.
        image_1.setVisibility(View.GONE);
        image_2.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
        image5.setVisibility(View.GONE);

        noticeText.setVisibility(View.GONE);
        image_layout.setVisibility(View.GONE);
        final LinearLayout imageContainer2 = relativeLayout.findViewById(R.id.imageContainer2);
        final LinearLayout imageContainer1 = relativeLayout.findViewById(R.id.imageContainer1);
        imageContainer1.setVisibility(View.GONE);
        imageContainer2.setVisibility(View.GONE);
        final FrameLayout frameLayoutContainer = relativeLayout.findViewById(R.id.frameLayoutContainer);
        RelativeLayout textShow = relativeLayout.findViewById(R.id.textShow);
        frameLayoutContainer.setVisibility(View.GONE);
        textShow.setVisibility(View.GONE);


        final TextView show_likes = relativeLayout.findViewById(R.id.show_likes);
        final TextView show_comments = relativeLayout.findViewById(R.id.show_comments);
        show_likes.setVisibility(View.GONE);
        show_comments.setVisibility(View.GONE);
        // This hides the tally container that was made visible just above; it returns only when
        // the post has at least one like or comment.
        showTotalContainer.setVisibility(View.GONE);


        final TextView nameText = relativeLayout.findViewById(R.id.name);
        if (home_bean_class.getLikes() > 0 || home_bean_class.getComments() > 0)
            showTotalContainer.setVisibility(View.VISIBLE);

        //checking for users
        if (home_bean_class.getSave_user() > 0) save.setChecked(true);
        else
            save.setChecked(false);


        // A positive liked_user checks the heart; the click handler below stores the current
        // user's id there on like and 0 on unlike.
        if (home_bean_class.getLiked_user() > 0) toggleButton.setChecked(true);
        else
            toggleButton.setChecked(false);

        if (home_bean_class.getLikes() > 0) {
            show_likes.setText(home_bean_class.getLikes() + " Likes");
            show_likes.setVisibility(View.VISIBLE);
        }

        if (home_bean_class.getComments() > 0) {
            show_comments.setText(home_bean_class.getComments() + " Comment");
            show_comments.setVisibility(View.VISIBLE);
        }


        // The notice shows only when the value matches "share" ignoring case, for example "SHARE";
        // a null notice leaves it hidden.
        if (home_bean_class.getNotice() != null)
            if (home_bean_class.getNotice().equalsIgnoreCase("share")) {

                noticeText.setVisibility(View.VISIBLE);
            }

        if (home_bean_class.getShare_user() > 0) share.setChecked(true);
        else
            share.setChecked(false);


        // Grows the view from 70% to full size around a pivot at 70% of its width and height, over
        // 500 ms with a bounce.
        scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF,
                0.7f);
        scaleAnimation.setDuration(500);
        bounceInterpolator = new BounceInterpolator();
        scaleAnimation.setInterpolator(bounceInterpolator);
        // Fires on every checked change, including the setChecked calls made while binding, not
        // only on user taps.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.startAnimation(scaleAnimation);


            }
        });


        expanded_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                home_class.attachPopUp(relativeLayout.getContext(), expanded_menu, fragmentManager, home_bean_class, listener);


            }
        });

        nameText.setText(home_bean_class.getName());


        String profile_pic = home_bean_class.getProfile_pic();
        int user_id = home_bean_class.getUser_id();
        // The profile picture load goes through linksAddress.cacheGlide, keyed with the poster's
        // user id.
        linksAddress.cacheGlide(profilePic, profile_pic, user_id, relativeLayout.getContext(), true);

        // The number of comma-separated names picks the layout: one fills image_layout, two use
        // image_1 and image_2, three or more use the grid; for example "a,b,c" gives three.
        String[] name = home_bean_class.getData_name().split(",");

        if (name.length == 1) {
            image_layout.setVisibility(View.VISIBLE);
            // Cancels any load still running for this view and drops its old bitmap, so a recycled
            // row does not flash the previous picture.
            GlideApp.with(relativeLayout.getContext()).clear(image_layout);
            image_layout.setImageBitmap(null);

            {
                // Loads into a BitmapImageViewTarget so the bitmap's size can be read once it
                // arrives; the application context ties the request to the app rather than to the
                // activity.
                GlideApp.with(relativeLayout.getContext().getApplicationContext())
                        .asBitmap()


                        .load(linksAddress.getImageAddress(home_bean_class.getUpload_id(),
                                name[0]))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)

                        .into(new BitmapImageViewTarget(image_layout) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                super.onResourceReady(resource, transition);

                                int h = linksAddress.pxToDp(resource.getHeight(), relativeLayout.getContext());
                                int w = linksAddress.pxToDp(resource.getWidth(), relativeLayout.getContext());
                                // Integer division: a picture 300 wide and 600 high gives 0 and is
                                // center-cropped, while 800 by 400 gives 2 and is stretched with
                                // FIT_XY.
                                int d = w / h;

                                if (d <= 0) image_layout.setScaleType(ImageView.ScaleType.CENTER_CROP);


                                else
                                    image_layout.setScaleType(ImageView.ScaleType.FIT_XY);

                                // Zoom is registered only after the bitmap has loaded; the row's
                                // context must be an Activity for this cast to succeed.
                                new Zoomy.Builder((Activity) relativeLayout.getContext()).target(image_layout).register();

                            }


                        })
                ;
            }

        } else if (name.length == 2) {
            imageContainer2.setVisibility(View.VISIBLE);
            image_1.setVisibility(View.VISIBLE);
            image_2.setVisibility(View.VISIBLE);
            GlideApp.with(relativeLayout.getContext().getApplicationContext()).clear(image_1);
            image_1.setImageBitmap(null);
            GlideApp.with(relativeLayout.getContext().getApplicationContext()).clear(image_2);
            image_2.setImageBitmap(null);
            {

                GlideApp.with(relativeLayout.getContext().getApplicationContext())
                        .asBitmap()
                        .load(linksAddress.getImageAddress(home_bean_class.getUpload_id(), name[0]))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_1)
                ;



                GlideApp.with(relativeLayout.getContext().getApplicationContext())
                        .asBitmap()
                        .load(linksAddress.getImageAddress(home_bean_class.getUpload_id(), name[1]))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_2)
                ;




                // Only the second picture gets a tap listener; tapping it opens the full picture
                // set through showAllImages.
                Zoomy.Builder builder = new Zoomy.Builder((Activity) relativeLayout.getContext()).target(image_2);
                builder.tapListener(new TapListener() {
                    @Override
                    public void onTap(View v) {
                        listener.showAllImages(home_bean_class, 0);
                    }
                });
                builder.register();
            }

        } else {
            imageContainer1.setVisibility(View.VISIBLE);
            TextView textCount = relativeLayout.findViewById(R.id.text);


            // Slots are ordered image1 to image5, so name index i goes into slot i.
            ArrayList<ImageView> imageViews = home_class.addAllImagesInArraylist(image1, image2, image3, image4, image5);

            for (int i = 0; i < name.length; i++) {

                // At most five pictures are loaded; any names after the fifth are only counted
                // below.
                if (i == 5) {

                    break;


                }


                // frameLayoutContainer becomes visible when a fourth name (index 3) is reached, so
                // three-picture posts keep it hidden.
                if (i == 3) frameLayoutContainer.setVisibility(View.VISIBLE);
                GlideApp.with(relativeLayout.getContext().getApplicationContext()).clear(imageViews.get(i));
                // Passes the total name count and this index along with the listener and the post.
                home_class.addImagesOnImageView(listener, imageViews.get(i), name[i], relativeLayout.getContext(), home_bean_class, name.length, i);


            }


            // Names past the fifth are summed into the overlay: seven names show "+ 2".
            if (name.length > 5) {
                textShow.setVisibility(View.VISIBLE);
                textCount.setText("+ " + (name.length - 5));


            }
        }


        // By the time onClick runs, the toggle has already flipped. Checking raises the local like
        // count by one, and unchecking lowers it, so 3 likes become 4 after a like.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tally is hidden first and then shown again from the updated counts, so a
                // post that falls to zero likes and has no comments stays hidden.
                showTotalContainer.setVisibility(View.GONE);
                show_likes.setVisibility(View.GONE);


                if (toggleButton.isChecked()) {
                    home_bean_class.setLikes(home_bean_class.getLikes() + 1);
                    toggleButton.setChecked(true);
                    home_bean_class.setLiked_user(linksAddress.getUser_id(relativeLayout.getContext()));

                } else {
                    home_bean_class.setLikes(home_bean_class.getLikes() - 1);
                    toggleButton.setChecked(false);
                    home_bean_class.setLiked_user(0);
                }

                if (home_bean_class.getLikes() > 0) {
                    String likes_count = home_bean_class.getLikes() + " Likes";
                    show_likes.setText(likes_count);
                    show_likes.setVisibility(View.VISIBLE);
                    showTotalContainer.setVisibility(View.VISIBLE);
                } else if (home_bean_class.getComments() > 0) {
                    showTotalContainer.setVisibility(View.VISIBLE);
                }

                // The listener receives the post after its count and liked_user have already been
                // changed here.
                listener.toggle_listener("heart", home_bean_class, toggleButton, position);


            }
        });


        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.callListener("comment", home_bean_class);

            }
        });


        // Saving changes nothing locally; the listener gets the post, the toggle and the position.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.toggle_listener("saved", home_bean_class, save, position);


            }
        });


        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.callListener("name", home_bean_class);


            }
        });


        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.callListener("notice", home_bean_class);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                listener.toggle_listener("share", home_bean_class, share, position);


            }
        });

        // Acts when the ripple animation finishes, not at the moment of the tap.
        likes.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                listener.callListener("likes", home_bean_class);
            }
        });

        ripple_comment.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                listener.callListener("comments", home_bean_class);
            }
        });

    }

    /**
     * Only the single-picture view's load is cleared here; the other picture slots are cleared
     * when the row is bound again.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {

        viewHolder holder2 = ((viewHolder) viewHolder);
        GlideApp.with(holder2.relativeLayout.getContext()).clear((View) holder2.relativeLayout.findViewById(R.id.image));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Keeps only the row root; every child view is looked up again by id on each bind.
     */
    class viewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout relativeLayout;


        public viewHolder(RelativeLayout relativeLayout) {
            super(relativeLayout);

            this.relativeLayout = relativeLayout;

        }
    }


    /**
     * This overload only sets the home-feed flag; it is separate from the setter that stores the
     * click callback.
     */
    public void setConnectionFrame(boolean isHomeFeed) {
        this.isHomeFeed = isHomeFeed;
    }

    public void countToZero() {
        this.count = 0;
    }
}
