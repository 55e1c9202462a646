/*
 * Binds a list of image names to card rows, loads each image through Glide from an address built
 * from uploaded_id and the name, and makes the image zoomable with Zoomy. A tap on a zoomable
 * image reports its name to the Listener given through setAdapter.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ablanco.zoomy.TapListener;
import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class showAllPhotoAdapter extends RecyclerView.Adapter{

    private final ArrayList<String> arrayList;
    private Listener listener;
    private final int uploaded_id;

    public showAllPhotoAdapter(ArrayList<String> arrayList,int uploaded_id) {
        this.uploaded_id = uploaded_id;
        this.arrayList = arrayList;
    }

    public interface Listener{
        void onImageTapped(String images);
    }

    /**
     * Must be called before any image can be tapped, because the tap handler calls listener
     * without a null check.
     */
    public void setAdapter(Listener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.show_all_photo_adapter_layout, parent,false);
        return new viewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CardView cardView = ((viewHolder)holder).cardView;
        final String images = arrayList.get(position);
        final ImageView imageView = cardView.findViewById(R.id.image);
        // Views are recycled, so any pending Glide load for this view is cleared and the old
        // bitmap removed. This keeps a previous row's image from showing in this row.
        GlideApp.with(cardView.getContext()).clear(imageView);
        imageView.setImageBitmap(null);
        // Loading with the application context ties the request to the application rather than the
        // activity, and DiskCacheStrategy.ALL caches both the source and the decoded data on disk.
        GlideApp.with(cardView.getContext().getApplicationContext()).asBitmap().load(linksAddress.getImageAddress(uploaded_id, images)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(imageView){
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int pxToDpHeight = linksAddress.pxToDp(resource.getHeight(),cardView.getContext());
                int pxToDpWidth = linksAddress.pxToDp(resource.getWidth(),cardView.getContext());
                // Integer division of the dp width by the dp height picks the scale. A 400 x 300
                // image gives 1, so FIT_XY stretches it to the view. A 300 x 400 image gives 0, so
                // CENTER_CROP crops it.
                int ratio = pxToDpWidth/pxToDpHeight;
                if (ratio > 0)
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                else
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(resource);
            }
        });
        // The card's context is cast to Activity, so the list must be inflated from an Activity
        // context. Zoomy is registered again on every bind, with a tap handler for the current
        // name.
        Zoomy.Builder builder = new Zoomy.Builder((Activity) cardView.getContext())
                .target(imageView);
        builder.tapListener(new TapListener() {
            @Override
            public void onTap(View v) {
                listener.onImageTapped(images);
            }
        });
        builder.register();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class viewHolder extends RecyclerView.ViewHolder{

        private final CardView cardView;
        public viewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}
