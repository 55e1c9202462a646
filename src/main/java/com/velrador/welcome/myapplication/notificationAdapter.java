/*
 * Shows a list of noticeBeanClass items in a RecyclerView, using one of two card layouts for every
 * row: request cards with a connect toggle, or notice cards whose text and image depend on the
 * item's action. The list is held by reference and changed while binding (request label, checked
 * state, seen flag, ripple flag), so later binds of the same item read those changes instead of
 * working them out again. Callers pick the mode with notice_text() or likes_text() and choose
 * toggle visibility with hideOrShowRequest(). They must register the toggle, profile and card
 * listeners before the matching views are clicked, because the click handlers call them directly.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.andexert.library.RippleView;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class notificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * notice_text switches every row to the notice layout; likes_text makes the current user's own
     * request row read "me". Each only ever goes from false to true, through the methods of the
     * same name.
     */
    private boolean notice_text, likes_text;
    private clickToggle clickToggle;
    private Listener listener;
    private int user_id;
    private card_listener card_listener;
    /**
     * Compared in onCreateViewHolder; getItemViewType returns only these two values, so one branch
     * there always fills holder.
     */
    private int VIEW_TYPE_REQUEST = 0, VIEW_TYPE_NOTICE = 1;
    /**
     * Defaults to true, so the toggle shows on other users' rows unless the caller hides it.
     */
    private boolean hideOrShowRequest = true;

    public notificationAdapter(ArrayList<noticeBeanClass> arraylist) {
        this.arraylist = arraylist;
    }

    private final ArrayList<noticeBeanClass> arraylist;

    public void setToggleListener(clickToggle clickToggle) {
        this.clickToggle = clickToggle;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCardListener(card_listener card_listener) {
        this.card_listener = card_listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_REQUEST) {
            // The cast requires the root of the layout to be a CardView; both holder types keep
            // that card and look up child views from it on every bind.
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_xml, parent, false);
            holder = new viewHolder(view);
        } else if (viewType == VIEW_TYPE_NOTICE) {
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notice_text_layout, parent, false);
            holder = new noticeHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The choice depends on the adapter-wide flag, not on position, so all rows share one type
        // and one layout.
        if (notice_text) {
            return VIEW_TYPE_NOTICE;
        }

        return VIEW_TYPE_REQUEST;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof viewHolder) {
            final noticeBeanClass noticeBeanClass = arraylist.get(position);
            CardView cardView = ((viewHolder) holder).cardView;

            TextView subtitle = cardView.findViewById(R.id.subtitle);
            final ToggleButton send_follow_request = cardView.findViewById(R.id.send_follow_request);

            // The current user id is read from linksAddress on every bind; it decides which side
            // of a request this user is on.
            int user_id = linksAddress.getUser_id(cardView.getContext());

            if (noticeBeanClass.getAccepting() != null && noticeBeanClass.getAccepting().equalsIgnoreCase("accept") && !noticeBeanClass.isFirstNotice()) {
                noticeBeanClass.setStr_request("Connect");
                noticeBeanClass.setChecked(true);
            } else if (noticeBeanClass.getAccepting() != null && noticeBeanClass.getAccept_id() == noticeBeanClass.getId()
                    && noticeBeanClass.getSend_id() == user_id && noticeBeanClass.getAccepting().equalsIgnoreCase("pending") && !noticeBeanClass.isFirstNotice()) {
                noticeBeanClass.setStr_request("Send");
                noticeBeanClass.setChecked(true);
            } else if (noticeBeanClass.getAccepting() != null && noticeBeanClass.getAccept_id() == user_id && noticeBeanClass.getSend_id() == noticeBeanClass.getId()
                    && noticeBeanClass.getAccepting().equalsIgnoreCase("pending") && !noticeBeanClass.isFirstNotice()) {
                noticeBeanClass.setStr_request("Respond");
                noticeBeanClass.setChecked(true);
            } else if (noticeBeanClass.getId() != user_id && !noticeBeanClass.isFirstNotice()) {
                noticeBeanClass.setStr_request("Request");
                noticeBeanClass.setChecked(false);
            }

            // Subtitle priority: own row in likes mode, then a connected row with a non-blank
            // accept_request, then an unconnected row, else the stored connection_request text.
            if (noticeBeanClass.getId() == user_id && likes_text) {
                subtitle.setText("me");
            } else if (noticeBeanClass.getStr_request()!=null && noticeBeanClass.getAccept_request()!=null && !TextUtils.isEmpty(noticeBeanClass.getAccept_request().trim()) &&
                    noticeBeanClass.getStr_request().equalsIgnoreCase("Connect")) {
                subtitle.setText(getConnectionValue(cardView.getContext(), noticeBeanClass.getAccept_request(), noticeBeanClass.getGender(), noticeBeanClass.getId(), noticeBeanClass.getAccept_id(), noticeBeanClass.getSend_id()));
            } else if(noticeBeanClass.getStr_request()!=null && noticeBeanClass.getStr_request().equalsIgnoreCase("Request")){
                subtitle.setText("unknown");
            }else {
                subtitle.setText(noticeBeanClass.getConnection_request());
            }

            // Set after the label chain has run, so recycling or rebinding this item never
            // recomputes its label.
            noticeBeanClass.setFirstNotice(true);


            final TextView username = cardView.findViewById(R.id.username);
            TextView name = cardView.findViewById(R.id.name);
            RelativeTimeTextView timestamp = cardView.findViewById(R.id.timestamp);

            // A null or empty mktime skips the call, leaving whatever reference time the recycled
            // view had; any other value must parse as a long or parseLong throws.
            if (noticeBeanClass.getMktime() != null && noticeBeanClass.getMktime().equalsIgnoreCase("") == false) {
                timestamp.setReferenceTime(Long.parseLong(noticeBeanClass.getMktime()));
            }

            CircleImageView circularImageView = cardView.findViewById(R.id.circularImageView);

            username.setText(noticeBeanClass.getUsername());
            name.setText(noticeBeanClass.getName());
            linksAddress.cacheGlide(circularImageView, noticeBeanClass.getProfile_pic(),
                    noticeBeanClass.getId(), cardView.getContext(), true);

            send_follow_request.setChecked(noticeBeanClass.isChecked());
            // Captured at bind time because clicking a ToggleButton flips its checked state and
            // swaps in its on/off text; the click handler writes this label back before the
            // listener runs.
            final String requestText = noticeBeanClass.getStr_request();
            send_follow_request.setText(requestText);

            // The toggle is hidden on the current user's own row, and on every row when the caller
            // has turned requests off.
            if(hideOrShowRequest && noticeBeanClass.getId()!=user_id) {
                send_follow_request.setVisibility(View.VISIBLE);
            }else {
                send_follow_request.setVisibility(View.GONE);
            }

            send_follow_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send_follow_request.setText(requestText);
                    // The listener gets the item, the button and the label so it can act on the
                    // request and update the button itself.
                    clickToggle.clickToggleToSetRequest(noticeBeanClass, send_follow_request, requestText);
                }
            });

            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openProfile(noticeBeanClass);
                }
            });

        } else if (holder instanceof noticeHolder) {
            final noticeBeanClass beanClass = arraylist.get(position);
            final CardView cardView = ((noticeHolder) holder).cardView;


            CircleImageView circularImageView = cardView.findViewById(R.id.circularImageView);
            TextView username = cardView.findViewById(R.id.username);
            TextView name = cardView.findViewById(R.id.name);
            RelativeTimeTextView timestamp = cardView.findViewById(R.id.timestamp);
            // Unlike the request branch, mktime is parsed here without a check, so notice items
            // must always carry a numeric time.
            timestamp.setReferenceTime(Long.parseLong(beanClass.getMktime()));


            final RippleView doubleRipple = cardView.findViewById(R.id.doubleRipple);
            TextView subtitle = cardView.findViewById(R.id.subtitle);
            ImageView imageView = cardView.findViewById(R.id.imageView);
            final ExpandableTextView expand_text_view = cardView.findViewById(R.id.expand_text_view);


            // Reset on every bind because holders are recycled: an earlier connect row may have
            // disabled the ripple, and the optional views stay hidden unless the action branch
            // below fills them.
            doubleRipple.setEnabled(true);

            expand_text_view.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);


            linksAddress.cacheGlide(circularImageView, beanClass.getProfile_pic(), beanClass.getUser_id(), cardView.getContext(), true);

            username.setText(beanClass.getUsername());

            // getAction must not be null here. An action matching none of the names leaves
            // subtitle, image and expandable text hidden.
            if (beanClass.getAction().equalsIgnoreCase("connect")) {

                manage_notice.gain_subtitle(expand_text_view, beanClass.getName(), beanClass.getNotification_text());

                // Connect notices turn off the ripple, so tapping the card never reaches
                // card_listener, and they count as seen at once, which gives them the white
                // background below.
                doubleRipple.setEnabled(false);

                beanClass.setUser_seen("yes");
            } else if (beanClass.getAction().equalsIgnoreCase("follow")) {

                manage_notice.attach_follow_data(beanClass.getName(), beanClass.getNotification_text(), subtitle);

            } else if (beanClass.getAction().equalsIgnoreCase("like")) {

                manage_notice.attach_likes_data(beanClass, subtitle, imageView, cardView.getContext());

            } else if (beanClass.getAction().equalsIgnoreCase("comment")) {
                manage_notice.attach_comment_data(beanClass, subtitle, imageView, cardView.getContext());

            } else if (beanClass.getAction().equalsIgnoreCase("reply_image_comment")) {

                manage_notice.attach_reply_image_comment(beanClass, subtitle, imageView, cardView.getContext());
                
            } else if (beanClass.getAction().equalsIgnoreCase("reply_image")) {

                manage_notice.attach_reply_image(beanClass, subtitle, imageView, cardView.getContext());
                
            } else if (beanClass.getAction().equalsIgnoreCase("like_comment")) {

                manage_notice.attach_comment_likes(beanClass, subtitle);
                
            } else if (beanClass.getAction().equalsIgnoreCase("like_reply")) {

                manage_notice.attach_reply_likes(beanClass, subtitle);
                
            } else if (beanClass.getAction().equalsIgnoreCase("mention")) {

                manage_notice.attach_mention_comment(beanClass, subtitle);
                
            } else if (beanClass.getAction().equalsIgnoreCase("mention_reply")) {

                manage_notice.attach_reply_comment_mention(beanClass, subtitle);
                
            } else if (beanClass.getAction().equalsIgnoreCase("mention_image")) {

                manage_notice.attach_mention_in_image(beanClass, subtitle, imageView, cardView.getContext());
            }

            String user_seen = beanClass.getUser_seen();

            // Only an explicit "no" gets the tinted unread background; "yes", null or any other
            // value gets white.
            if (user_seen != null && user_seen.equalsIgnoreCase("no")) {
                cardView.setCardBackgroundColor(Color.parseColor("#ECF3FF"));
            } else {
                cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }

            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening a profile marks the notification read through linksAddress, clears
                    // the ripple flag so a ripple still running does not also fire the card
                    // action, and rebinds the row so its background turns white.
                    linksAddress.setYesOnNotification(cardView.getContext(), beanClass.getNotification_id());

                    listener.openProfile(beanClass);
                    beanClass.setRippleEffect(false);
                    beanClass.setUser_seen("yes");
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });

            // The click only sets a flag; the action runs in the completion listener below, so
            // card_listener fires after the ripple animation ends, and only for a ripple a click
            // started.
            doubleRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beanClass.setRippleEffect(true);
                }
            });

            doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (beanClass.isRippleEffect()) {
                        card_listener.card_click(beanClass);
                        beanClass.setRippleEffect(true);
                        beanClass.setUser_seen("yes");
                        linksAddress.setYesOnNotification(cardView.getContext(), beanClass.getNotification_id());
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Builds a subtitle from a comma-separated relation list. If this row's user sent the request
     * and the gender is Female or Male, each entry is replaced by its counterpart from female or
     * male and followed by a comma, so "a,b" becomes counterpart(a) + "," + counterpart(b) + ",".
     * If this row's user accepted it, the list is returned unchanged; otherwise, including any
     * other gender on the sender side, the result is empty.
     */
    private String getConnectionValue(Context context, String accept_request, String gender, int id, int accept_id, int send_id) {
        String[] split = accept_request.split(",");
        StringBuilder connectionList = new StringBuilder();

        if (send_id == id && gender != null && gender.equalsIgnoreCase("Female")) {

            female female = new female();
            for (String value : split) {
                if (value == null) {
                    continue;
                }

                female.setValue(value);
                connectionList.append(female.getCounterpart()).append(",");
            }
            return connectionList.toString();
        } else if (send_id == id && gender != null && gender.equalsIgnoreCase("Male")) {
            male male = new male();
            for (String value : split) {

                if (value == null) {
                    continue;
                }

                male.setValue(value);
                connectionList.append(male.getCounterpart()).append(",");

            }
            return connectionList.toString();
        } else if (accept_id == id) {
            return accept_request;
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so callers must notify the adapter after changing it.
        return arraylist.size();
    }

    /**
     * Call before the list is shown; no method turns it back off.
     */
    public void notice_text() {
        notice_text = true;
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;

        viewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    private class noticeHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;

        private noticeHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void likes_text() {
        likes_text = true;
    }

    /**
     * Passing false hides the toggle on every request row at the next bind.
     */
    public void hideOrShowRequest(boolean hideOrShowRequest) {
        this.hideOrShowRequest = hideOrShowRequest;
    }

    /**
     * Implemented by the host to act on a request toggle tap.
     */
    public interface clickToggle {

        void clickToggleToSetRequest(noticeBeanClass beanClass, ToggleButton send_follow_request, String requestText);
    }

    /**
     * Called when a notice card is tapped and its ripple has finished.
     */
    public interface card_listener {

        void card_click(noticeBeanClass noticeBeanClass);
    }

    /**
     * Called with the tapped item when a username is clicked in either layout.
     */
    public interface Listener {
        void openProfile(noticeBeanClass beanClass);
    }
}
