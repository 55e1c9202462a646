/*
 * Binds a list of success records to square cards in a grid so each post can be opened or
 * recovered. Each card shows a 150x150 thumbnail loaded with Glide. Image posts also get a number
 * badge and two tap handlers that pass the post's fields to a Listener. Video posts load a
 * thumbnail from a built address and get no handlers. The adapter keeps the list it was given
 * rather than a copy, so its owner adds or removes items and then calls notifyDataSetChanged.
 */
package com.velrador.welcome.myapplication;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder has to cast the holder to the inner
 * ViewHolder to reach its card.
 */
public class recover_adapter extends RecyclerView.Adapter
{

    private Listener listener;
    /**
     * Read live by getItemCount and by every bind, so any change made by the owner shows up at the
     * next notify.
     */
    private final ArrayList<success> images;

    public recover_adapter(ArrayList<success> images)
    {
        this.images=images;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflates with the parent's layout params but without attaching; the layout's root must
        // be a CardView or the cast fails.
        CardView cardView=(CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.recover_layout,parent,false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final CardView cardView=((ViewHolder)holder).cardView;

        final ImageView galleryImage = cardView.findViewById(R.id.gallery_image);
        RippleView doubleRipple=cardView.findViewById(R.id.doubleRipple);
        TextView text= cardView.findViewById(R.id.text);
        final Button recover_text=cardView.findViewById(R.id.recover_text);

        // The type string chooses the branch; any other type binds nothing, and the card keeps
        // whatever its previous item set.
        if(images.get(position).getType().equals("image"))
        {
            final success success=images.get(position);

            // data_name is a comma-separated list of file names: the first one is the thumbnail
            // and the count goes on the badge. For "a.jpg,b.jpg,c.jpg" the thumbnail uses a.jpg
            // and the badge reads 3; with a single name the badge view is hidden.
            final String[] dataNames=images.get(position).getData_name().split(",");

            if (dataNames.length>1)
            {
                text.setVisibility(View.VISIBLE);
            }
            else
            {
                text.setVisibility(View.GONE);
            }

            // The application context keeps the Glide request from being tied to the card's
            // activity; centerCrop with override(150,150) fills the grid tile, and DATA caching
            // keeps the downloaded original on disk.
            GlideApp.with(cardView.getContext().getApplicationContext()).load(linksAddress.getImageAddress(success.getId(),dataNames[0])).centerCrop()
                    .override(150,150).diskCacheStrategy(DiskCacheStrategy.DATA).into(galleryImage);

            Typeface typeface_noto_sans=ResourcesCompat.getFont(cardView.getContext(),R.font.noto_sans);

            // The badge is built even when it is hidden, so a single-file post still gets a badge
            // reading 1.
            BadgeDrawable badgeDrawable=new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .strokeWidth(5)
                    .typeFace(typeface_noto_sans)
                    .typeFace(Typeface.DEFAULT_BOLD)
                    .textColor(Color.parseColor("#000000"))
                    .number(dataNames.length)
                    .badgeColor(Color.parseColor("#AAffffff"))
                    .padding(8,8,8,8,8)
                    .build();

            text.setText(new SpannableString(TextUtils.concat(badgeDrawable.toSpannable())));

            doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    // success is the item captured at bind time, while getAdapterPosition is read
                    // at tap time and so reflects removals made since the bind.
                    listener.onClick(success.getData_name(),success.getImage_id(),holder.getAdapterPosition(),success.getId());

                }
            });

            recover_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button itself is passed so the listener can grey it out and re-enable it
                    // while its request runs.
                    listener.recover_data(recover_text,success.getData_name(),success.getStatus(),holder.getAdapterPosition(),success.getId(),success.getImage_id(),success.getType());

                }
            });

        }
        else if(images.get(position).getType().equals("video"))
        {


            // The video thumbnail address is built from the server location, the post id and the
            // video file name, not from getImageAddress.
            String address=linksAddress.linkOfLocation()+"imageUploads/uploads/"+images.get(position).getId()+"/videos/"+images.get(position).getData_name();

            GlideApp.with(cardView.getContext().getApplicationContext()).load(address).centerCrop()
                    .override(150,150).diskCacheStrategy(DiskCacheStrategy.DATA).into(galleryImage);
            // A card recycled from an image item drops that item's badge and handlers.
            text.setVisibility(View.GONE);
            doubleRipple.setOnRippleCompleteListener(null);
            recover_text.setOnClickListener(null);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });



        }
    }

    @Override
    public int getItemCount()
    {
        return images.size();
    }

    /**
     * Holds only the card; its child views are looked up again on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        public ViewHolder(CardView cardView)
        {
            super(cardView);
            this.cardView=cardView;
        }
    }

    /**
     * Implemented by the hosting fragment. In both calls, position is the adapter index at tap
     * time.
     */
    public interface Listener
    {
        void onClick(String data_name,int image_id,int position,int id);
        void recover_data(Button button,String data_name,String status,int position,int id,int image_id,String type);
    }

    /**
     * Replaces any earlier listener. The field is read at tap time, so a listener set after
     * binding still receives taps; a tap on an image card before this call has no listener to
     * reach.
     */
    public void setListener(Listener listener)
    {
        this.listener=listener;
    }

}
