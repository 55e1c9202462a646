/*
 * Binds a shared list of success records to grid cards and picks the layout from each item's type.
 * For an "image" item, data_name is a comma-separated list of file names. The first name is loaded
 * as the thumbnail, and the count drives a number badge that shows when there is more than one. A
 * finished ripple on an image card reports the item to the listener. For a "video" item, the
 * thumbnail URL is built from the item's id and file name, and the badge and ripple listener are
 * cleared.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class adapter extends RecyclerView.Adapter<adapter.ViewHolder>
{

  /**
   * Held by reference, so the owner adds items to this list and then calls notifyDataSetChanged.
   */
  private ArrayList<success> images;
  private Listener listener;
  public adapter(ArrayList<success> images){
    this.images = images;
  }
  public void setListener(Listener listener){
    this.listener = listener;
  }
  
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
  {
    // The layout's root must be a CardView, or this cast throws.
    CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview, viewGroup, false);
    return new ViewHolder(cardView);
  }
  
  
  public interface Listener
  {
    void onClick(String image, int image_id, int position, int user_id);
   }
  
  @Override
  public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i)
  {
    CardView cardView = viewHolder.cardView;
    ImageView galleryImage = cardView.findViewById(R.id.gallery_image);
    RippleView doubleRipple = cardView.findViewById(R.id.doubleRipple);
    final TextView text = cardView.findViewById(R.id.text);
    // getType must not return null. For types other than "image" and "video", the recycled card's
    // views are left as they were.
    if(images.get(i).getType().equals("image"))
    {
      final success success = images.get(i);
      // For "a.jpg,b.jpg,c.jpg" the split has three entries: the text row shows, the badge reads
      // 3, and a.jpg becomes the thumbnail.
      final String[] split = images.get(i).getData_name().split(",");
      if (split.length>1){
        text.setVisibility(View.VISIBLE);
      }else{
        text.setVisibility(View.GONE);
      }
      // Loads with the application context, decodes at 250 by 250, and caches the source data on
      // disk.
      GlideApp.with(cardView.getContext().getApplicationContext())
        .load(linksAddress.getImageAddress( success.getId(),split[0]))
        .centerCrop()
        .override(250, 250)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(galleryImage);
      Typeface font = ResourcesCompat.getFont(cardView.getContext(), R.font.noto_sans);
      // Black number on a semi-transparent white badge; the alpha comes from the AA prefix of the
      // colour string.
      BadgeDrawable drawable = new BadgeDrawable.Builder()
        .type(BadgeDrawable.TYPE_NUMBER)
        .strokeWidth(5)
        .typeFace(font)
        .typeFace(Typeface.DEFAULT_BOLD)
        .textColor(Color.parseColor("#000000"))
        .number(split.length)
        .badgeColor(Color.parseColor("#AAffffff"))
        .padding(8f, 8f, 8f, 8f, 8f)
        .build();
      // The badge is turned into a span and set as the text of the text view.
      text.setText(new SpannableString(TextUtils.concat(drawable.toSpannable())));
      doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
      {
        @Override
        public void onComplete(RippleView rippleView)
        {
          // The arguments map in order: the full name list, the image id, the adapter position,
          // and success.getId() as user_id.
          listener.onClick(success.getData_name(), images.get(i).getImage_id(),i,success.getId());
        }
      });
    }
    else if(images.get(i).getType().equals("video"))
    {
      // The URL is the link base, then "imageUploads/uploads/", the item id, "/videos/" and the
      // file name, loaded at 150 by 150.
      String url = linksAddress.linkOfLocation()+"imageUploads/uploads/" + images.get(i).getId() +  "/videos/" + images.get(i).getData_name();
      GlideApp.with(cardView.getContext().getApplicationContext())
        .load(url)
        .centerCrop()
        .override(150,150)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(galleryImage);
      // A holder recycled from an image item drops that item's badge and ripple listener.
      text.setVisibility(View.GONE);
      doubleRipple.setOnRippleCompleteListener(null);
      cardView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
         
        }
      });
    }
    
  }
  
  @Override
  public int getItemCount()
  {
    return images.size();
  }
  
  class ViewHolder extends RecyclerView.ViewHolder
  {
    CardView cardView;
    public ViewHolder(CardView cardView) {
      super(cardView);
      this.cardView = cardView;
    }
  }
  
}
