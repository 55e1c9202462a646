/*
 * Lists stored accounts as cards, and uses index 0 as an "add account" tile. That tile shows the
 * name of item 0 with a plus icon, and it opens login_activity when clicked. Every other card
 * loads the account's profile picture. A click on it reports the user id to the listener, and a
 * finished ripple reports a delete. The listener is called without a null check, so it must be set
 * before those cards are used.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class activeAccountAdapter extends RecyclerView.Adapter<activeAccountAdapter.viewHolder>
{
  /**
   * Held by reference; the owner changes it and then notifies the adapter.
   */
  private ArrayList<loginSqliteTable> arrayList;
  private Listener listener;
  public void setListener(Listener listener){
    this.listener = listener;
  }
  public activeAccountAdapter(ArrayList<loginSqliteTable> arrayList){
    this.arrayList =  arrayList;
  }
  
  @NonNull
  @Override
  public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
  {
    // The layout's root must be a CardView, or this cast throws.
    CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.active_account_ayout, viewGroup, false);
    return new viewHolder(cardView);
  }
  
  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull viewHolder viewHolder, final int i)
  {
    final loginSqliteTable login = arrayList.get(i);
    final CardView cardView = viewHolder.cardView;
    ImageView coverImages = cardView.findViewById(R.id.coverImages);
    TextView name = cardView.findViewById(R.id.name);
    ImageView setPlusImage = cardView.findViewById(R.id.setPlusImage);
    RippleView doubleRipple = cardView.findViewById(R.id.doubleRipple);
    final String user_name = login.getName();
    // Whatever entry sits at index 0 supplies only the tile's label and is never passed to the
    // listener.
    if (i==0){
      name.setText(user_name);
      setPlusImage.setVisibility(View.VISIBLE);
      // Each branch sets the visibility of every view, because a recycled card may come from the
      // other kind of card.
      coverImages.setVisibility(View.GONE);
      setPlusImage.setImageResource(R.drawable.addition_3);
      doubleRipple.setVisibility(View.GONE);
      cardView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(cardView.getContext(),login_activity.class);
          cardView.getContext().startActivity(intent);
        }
      });
    }else{
      name.setText(user_name);
      setPlusImage.setVisibility(View.GONE);
      coverImages.setVisibility(View.VISIBLE);
      
      // The URL is built from the user id and the stored picture name. The picture is shown at 150
      // by 150, with a default image until it loads.
      GlideApp.with(cardView.getContext().getApplicationContext())
        .load(linksAddress.getAddressLinks(login.getUser_id(),login.getProfile_pic()))
        .centerCrop()
        .override(150,150)
        .placeholder(R.drawable.default_male)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .into(coverImages);
      doubleRipple.setVisibility(View.VISIBLE);
      doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
      {
        @Override
        public void onComplete(RippleView rippleView)
        {
          // Passes the whole row so the listener can remove that stored account.
          listener.delete(login);
        }
      });
      cardView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Only the user id is passed on here.
          listener.click(login.getUser_id());
        }
      });
    }
    
  }
  
  @Override
  public int getItemCount()
  {
    return arrayList.size();
  }
  
  public class viewHolder extends RecyclerView.ViewHolder
  {
    CardView cardView;
    
    public viewHolder(CardView cardView)
    {
      super(cardView);
      this.cardView = cardView;
    }
  }
  
 public interface Listener
  {
    void delete(loginSqliteTable loginSqliteTable);
    void click(int id);
  }
}
