/*
 * Binds a list of people to rows that show a post count, a username, a profile picture and a
 * follow toggle. Taps on the name and on the toggle go to a Listener set by the host. The row list
 * is the caller's own instance, so the caller changes it and then notifies the adapter. One flag
 * picks the same layout for every row; only the regular layout gets data bound.
 */
package com.velrador.welcome.myapplication;

import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigInteger;
import java.util.ArrayList;

public class find_people_adapter extends RecyclerView.Adapter {

    /**
     * profile receives the id, username and name of the tapped row's user; toggleOfFollow receives
     * the toggle's checked state after the tap, plus that row's user.
     */
    public interface Listener{
        void profile(int user_id ,String username, String name);
        void toggleOfFollow(boolean value, noticeBeanClass user);
    }

    private Listener listener;
    private final ArrayList<noticeBeanClass> arrayList ;
    /**
     * Applies to every row rather than per position; false gives the follow layout.
     */
    private boolean isKnownResult = false;
    private static final  int VIEW_TYPE_UNKNOWN = 0;
    private static final  int VIEW_TYPE_KNOWN = 1;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public find_people_adapter (ArrayList<noticeBeanClass> arrayList){
        this.arrayList = arrayList ;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stays null only for a viewType other than the two constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null ;

        if (viewType == VIEW_TYPE_UNKNOWN) {
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.find_fresh_layout, parent, false);
            viewHolder = new find_people_adapter.viewHolder(relativeLayout);

        }else if (viewType == VIEW_TYPE_KNOWN){
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.known_connection, parent, false);
            viewHolder = new find_people_adapter.knownResultHolder(cardView);

        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        if (isKnownResult) {
            return VIEW_TYPE_KNOWN;
        } else {
            return VIEW_TYPE_UNKNOWN;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Rows using the known layout get no data bound.
        if (holder instanceof viewHolder) {
            RelativeLayout relativeLayout = ((viewHolder) holder).relativeLayout;

            final noticeBeanClass user = arrayList.get(position);
            ImageView profile_pic = relativeLayout.findViewById(R.id.profile_pic);
            TextView username = relativeLayout.findViewById(R.id.username);

            final ToggleButton send_follow_request = relativeLayout.findViewById(R.id.send_follow_request);

            // Holders are reused, so the toggle is reset to unchecked on every bind instead of
            // keeping an earlier row's state.
            send_follow_request.setChecked(false);
            send_follow_request.setTypeface(ResourcesCompat.getFont(relativeLayout.getContext(), R.font.noto_sans));

            TextView post_count = relativeLayout.findViewById(R.id.name);

            // The post value goes through String and BigInteger to a long before formatting;
            // longValue keeps only the low 64 bits of a larger number.
            post_count.setText(linksAddress.format(new BigInteger(String.valueOf(user.getPost())).longValue()) + " posts");

            username.setText(user.getUsername());
            linksAddress.cacheGlide(profile_pic,user.getProfile_pic(), user.getId(), relativeLayout.getContext(),true);

            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setListener must be called before any click, or listener is null here.
                    listener.profile(user.getId(),user.getUsername(), user.getName());
                }

            });

            send_follow_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle has already flipped when this runs, so isChecked is the new
                    // state: true means follow, false means unfollow.
                    listener.toggleOfFollow(send_follow_request.isChecked(),user);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        public viewHolder(RelativeLayout layout) {
            super(layout);
            relativeLayout = layout ;
        }
    }

    class  knownResultHolder extends RecyclerView.ViewHolder{

        private final CardView cardView ;

        public knownResultHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }

    }

    /**
     * Does not notify the adapter; rows take the new type only once they are bound or created
     * again after a notify.
     */
    public void setKnownResult(boolean knownResult) {
        isKnownResult = knownResult;
    }
}
