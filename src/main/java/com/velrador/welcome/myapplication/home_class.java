/*
 * Static helpers that build the interactive parts of a feed item. attachPopUp shows a per-post
 * menu that either opens the post through the adapter listener or opens a report dialog for its
 * image id. The image helpers load a picture with Glide, using disk caching, into a visible
 * ImageView. They then register Zoomy pinch-zoom on that view, whose tap callback asks either the
 * adapter listener or a profile screen to show every image. The context passed to the image
 * helpers must be an Activity, because Zoomy is built from a cast of it.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class home_class {

    static void attachPopUp(Context context, ImageView menuView, final FragmentManager fragmentManager, final home_bean_class bean, final home_page_adapter.Listener listener){
        PopupMenu popupMenu = new PopupMenu(context, menuView);
        popupMenu.getMenuInflater().inflate(R.menu.home_menu, popupMenu.getMenu());
        // Without a FragmentManager the report dialog cannot be shown, so its menu item is hidden.
        if (fragmentManager==null) {
            popupMenu.getMenu().findItem(R.id.report).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.post:
                        listener.openphotoOrVideoView(bean.getData_name(), bean);
                        break;
                    case R.id.report:
                        // Checked again because the listener captures fragmentManager, even though
                        // the item is already hidden when it is null.
                        if(fragmentManager!=null) {
                            reportDialog report = new reportDialog();
                            report.show(fragmentManager, "reportDialog");
                            report.setCancelable(false);
                            // The dialog reads the post's image id from its arguments under the
                            // key "image_id".
                            Bundle image_bundle = new Bundle();
                            image_bundle.putInt("image_id", bean.getImage_id());
                            report.setArguments(image_bundle);
                        }
                        break;
                }
                // Returning false reports each click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }
    /**
     * The list keeps the parameter order, so index 0 is image1 and index 4 is image5; null views
     * are added unchanged.
     */
    static ArrayList<ImageView> addAllImagesInArraylist(ImageView image1, ImageView image2, ImageView image3, ImageView image4, ImageView image5) {
        ArrayList<ImageView> images = new ArrayList<>();
        images.add(image1);
        images.add(image2);
        images.add(image3);
        images.add(image4);
        images.add(image5);
        return images;
    }

    static void addImagesOnImageView(final home_page_adapter.Listener listener, final ImageView imageView, String image_name, final Context context, final home_bean_class mBean, final int imageCount, final int position) {
        imageView.setVisibility(View.VISIBLE);
        // Clears any earlier bitmap so a reused view does not show the previous image while the
        // new one loads.
        imageView.setImageBitmap(null);
        // The URL comes from the post's upload id and the image name; loading is asynchronous and
        // the view is filled later.
        GlideApp.with(context.getApplicationContext()).asBitmap().load(linksAddress.getImageAddress(mBean.getUpload_id(), image_name)).diskCacheStrategy(DiskCacheStrategy.ALL).into( new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                // Center-crop is applied only after a successful load; a failed load leaves the
                // scale type unchanged.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });

        // Throws ClassCastException when context is not an Activity.
        Zoomy.Builder builder = new Zoomy.Builder((Activity) context)
                .target(imageView);
        builder.tapListener(new TapListener() {
            @Override
            public void onTap(View v) {
                // Both branches pass the bean and tapped position unchanged to the listener.
                if(imageCount > 5 && position == 3){
                    listener.showAllImages(mBean, position);
                }
                else {
                    listener.showAllImages(mBean, position);
                }
            }
        });
        builder.register();
    }

    /**
     * Unlike addImagesOnImageView, the URL is built from the user id, and the view's previous
     * bitmap is not cleared first.
     */
    static void addImagesOnImageViewFromPhoto(final ImageView imageView, String image_name, final Context context, final int user_id, final int imageCount, final int position, final parent_of_profile profile, final String message, final int image_id) {
        imageView.setVisibility(View.VISIBLE);
        GlideApp.with(context.getApplicationContext()).load(linksAddress.getImageAddress(user_id, image_name)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView).waitForLayout();
        Zoomy.Builder builder = new Zoomy.Builder((Activity) context)
                .target(imageView);
        builder.tapListener(new TapListener() {
            @Override
            public void onTap(View v) {
                // When there are more than five images, a tap on position 3 asks for the gallery
                // at index 6, so an 8-image set tapped at 3 gives 6. With 4 images, the same tap
                // gives 3.
                if(imageCount > 5 && position == 3){
                    profile.showAllImages(message,user_id,image_id,6);
                }else {
                    profile.showAllImages(message,user_id,image_id,position);
                }
            }
        });
        // Zoom and tap handling take effect only once register is called on the finished builder.
        builder.register();
    }
}
