/*
 * Binds one list of login records into RecyclerView rows in one of four layouts: a plain user row,
 * a comment, a saved or starred profile, or a blocked person. The caller picks the mode by calling
 * setters that switch flags on, and getItemViewType then gives every row the same type, checking
 * comments first, then saved, then blocked, and otherwise the plain row. onCreateViewHolder
 * inflates the matching layout into a holder that keeps only the root view. onBindViewHolder looks
 * up the child views on each bind, fills them from the record and routes taps to the callback
 * interfaces. Those listener fields are called without a null check, so each listener a mode uses
 * must be set before its rows can be tapped.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.comix.overwatch.HiveProgressView;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class listAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes only need to differ from one another; getItemViewType returns these four and
     * onCreateViewHolder matches on them.
     */
    private final int VIEW_TYPE_ITEM = 0;

    private final int VIEW_TYPE_COMMENTS = 2;
    private final static int VIEW_TYPE_BLOCKED = 5;
    /**
     * The caller's own list, not a copy; getItemCount and every bind read it directly, so the
     * caller's changes show once the adapter is notified.
     */
    private ArrayList<login> arrayList;
    /**
     * These three fields are overwritten with the views of whichever plain row was bound last; the
     * other row types use locals instead.
     */
    private TextView username;
    private TextView name;
    private CircleImageView circleImageView;
    private Listener listener;
    private Listener2 listener2;//delete search saves
    private blockListener blockListener;
    private likesOnComment likesOnCommentListener;
    private OpenDialogStar openDialogStar;
    /**
     * The signed-in user's id, re-read from preferences on each saved or comment bind; star taps
     * read this field when tapped, not the value from their own bind.
     */
    private int user_id;
    private boolean isOpposite;
    private editOrReply editAndReplyListener;
    /**
     * Id of the comment to highlight; it stays 0 until setComment_id is called.
     */
    private int comment_id;
    /**
     * Reply lists keep the list order and indent every row after the first; other comment lists
     * are shown reversed.
     */
    private boolean isReply;
    private hashTags hashTagListener;
    private int VIEW_TYPE_SAVED = 3;
    private boolean isSaved;
    private boolean isBlockedAdapter;
    /**
     * When set, only the first comment row shows its reply button.
     */
    private boolean isReplyOrEdit;
    private boolean isCommenting;
    /**
     * Shows the delete icon on plain rows; unlike the mode flags, this one can be switched back
     * off.
     */
    private boolean cancelCut;

    /**
     * This is an interface that will be used to set up links on username Adapter.
     */
    public interface Listener {
        void TouchItems(int id, String username, String name, String profile_pic);
    }

    /**
     * This is an interface that will be used to delete saved searches.
     */
    public interface Listener2 {
        void deleteSearchSave(int id, int position);
    }

    /**
     * This is an interface that will be used for hashTags Adapter for comments
     */
    public interface hashTags {
        void hashTags(String type, String name);
    }

    /*
      * This is an interface that will be used for open an dialog atAdapter
      */
    public interface OpenDialogStar {
        void OnTouchAStar(int user_id, login login, boolean isChecked);
    }

    /*
     * This is an interface that will be used for unblocked a blocked screen atAdapter
     */
    public interface blockListener {
        void blockPersonsId(int id, HiveProgressView progressView, TextView textView, RippleView unblock);

        void openProfile(int id, String username, String name);
    }

    public interface likesOnComment {
        void toggleLikeOnComment(boolean isChecked, login login, int position);

        void showTotalLikes(login login, int position);
    }

    public interface editOrReply {
        // 0 = edit
        // 1 == reply
        void editAndReply(int editOrReply, login login, int position);
    }

    /**
     * Keeps the list reference. Every mode flag starts false, so without a setter call all rows
     * use the plain layout.
     */
    listAdapter(RecyclerView recyclerView, ArrayList<login> arrayList) {
        this.arrayList = arrayList;

    }

    void setReplyOrEdit() {
        isReplyOrEdit = true;
    }

    void setReplyingOpposite() {
        isOpposite = true;
    }

    public void setListener2(Listener2 listener) {
        listener2 = listener;
    }

    public void setBlockListener(blockListener listener) {
        blockListener = listener;
    }

    public void setDialogStar(OpenDialogStar listener) {
        openDialogStar = listener;
    }

    public void setLikesOnComment(likesOnComment listener) {
        likesOnCommentListener = listener;
    }

    void setEditAndReply(editOrReply listener) {
        editAndReplyListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void sethashTag(hashTags hashtags) {
        hashTagListener = hashtags;
    }

    /**
     * Each layout root is cast to the class its holder expects, CardView for three types and
     * RelativeLayout for blocked rows, so those layouts' root elements must match. holder stays
     * null only for a type getItemViewType never returns.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        CardView view;
        if (viewType == VIEW_TYPE_ITEM) {//The default view
            view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_layout, parent, false);
            holder = new viewHolder(view);
        } else if (viewType == VIEW_TYPE_COMMENTS) {
            view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_sections, parent, false);
            holder = new commentViewHolder(view);
        } else if (viewType == VIEW_TYPE_SAVED) {
            //saved listings && LOVED Listings
            view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_of_saved, parent, false);
            holder = new saved_profile_holder(view);
        } else if (viewType == VIEW_TYPE_BLOCKED) {
            //blocked persons
            RelativeLayout relativeView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.block_person_layout, parent, false);
            holder = new blocked_person(relativeView);
        }
        return holder;
    }

    /**
     * The position is ignored. If several flags are set the order above decides, e.g. commenting
     * plus saved still yields comment rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (isCommenting) {
            return VIEW_TYPE_COMMENTS;
        } else if (isSaved) {
            return VIEW_TYPE_SAVED;
        } else if (isBlockedAdapter) {
            return VIEW_TYPE_BLOCKED;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Branches on the holder's class rather than the view type; the blocked check is a separate
     * if, but a holder is only one of these classes, so only one branch runs.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int index = position;
        if (holder instanceof viewHolder) {
            final CardView cardView = ((viewHolder) holder).cardView;
            //this is  user name and other details for users
            username = cardView.findViewById(R.id.username);
            name = cardView.findViewById(R.id.name);
            RippleView doubleRipple = cardView.findViewById(R.id.doubleRipple);
            ImageView cancelCutView = cardView.findViewById(R.id.cancel_cut);
            // Visibility is set on every bind because a recycled row would otherwise keep the icon
            // state of the record it showed before.
            if (cancelCut) {
                cancelCutView.setVisibility(View.VISIBLE);
            } else {
                cancelCutView.setVisibility(View.GONE);
            }
            final login login = arrayList.get(position);
            circleImageView = cardView.findViewById(R.id.circularImageView);
            //profile pic & image
            GlideApp
                    .with(cardView.getContext().getApplicationContext())
                    .load(linksAddress.getAddressLinks(login.getId(), login.getProfile_pic()))
                    .centerCrop()
                    .override(150, 150)
                    .placeholder(R.drawable.default_male)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(circleImageView);
            name.setText(login.getName());
            username.setText(login.getUsername());
            // The position handed to the delete callback is the one captured at bind time, not
            // re-read when tapped.
            cancelCutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener2.deleteSearchSave(login.getId(), position);
                }
            });
            // The profile callback fires when the ripple finishes, not on the first touch.
            doubleRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    listener.TouchItems(login.getId(), login.getUsername(), login.getName(), login.getProfile_pic());
                }
            });
        } else if (holder instanceof saved_profile_holder) {
            // Saved rows use getSearch_id rather than getId, both for the picture and for every
            // profile tap below.
            login login = arrayList.get(position);
            final CardView cardView = ((saved_profile_holder) holder).cardView;
            TextView username = cardView.findViewById(R.id.username);
            TextView name = cardView.findViewById(R.id.name);
            TextView subtitle = cardView.findViewById(R.id.subtitle);
            CircleImageView circleImageView = cardView.findViewById(R.id.circularImageView);
            ToggleButton star = cardView.findViewById(R.id.star);
            // The star is set from the record on each bind so a recycled row does not keep another
            // record's state.
            if (login.isSetCheckedStar()) {
                star.setChecked(true);
            } else {
                star.setChecked(false);
            }
            username.setText(login.getUsername());
            name.setText(login.getName());
            subtitle.setText(login.getSub_title());
            linksAddress.cacheGlide(circleImageView, login.getProfile_pic(), login.getSearch_id(), cardView.getContext(), true);
            // The star hands over the signed-in user's id, -1 when no value is stored.
            user_id = cardView.getContext().getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("SpecialId", -1);
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.TouchItems(login.getSearch_id(), login.getUsername(), login.getName(), login.getProfile_pic());
                }
            });
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.TouchItems(login.getSearch_id(), login.getUsername(), login.getName(), login.getProfile_pic());
                }
            });
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.TouchItems(login.getSearch_id(), login.getUsername(), login.getName(), login.getProfile_pic());
                }
            });
            // A ToggleButton flips its checked state before its click listener runs, so isChecked
            // here is the state after the tap.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDialogStar.OnTouchAStar(user_id, login, star.isChecked());
                }
            });
        } else if (holder instanceof commentViewHolder) {
            // comments are shown newest first unless this is a reply list
            if (!isReply) {
                // With 5 comments, position 0 maps to index 4 and position 4 to index 0; reply
                // lists skip this, so there index equals position.
                index = arrayList.size() - position - 1;
            }
            // A negative index only arises when position is at or beyond the list size; the row is
            // then left with whatever it showed before.
            if (index <= -1) {
                return;
            } else {
                final login login = arrayList.get(index);
                // A null entry also leaves the row unbound, keeping any content from an earlier
                // record.
                if (login == null) {
                    return;
                }
                CardView yourEntry = ((commentViewHolder) holder).cardView;
                CircleImageView profile_Pic = yourEntry.findViewById(R.id.profile_image);
                TextView username = yourEntry.findViewById(R.id.username);
                TextView name = yourEntry.findViewById(R.id.name);
                final AutoLinkTextView comment = yourEntry.findViewById(R.id.comment);
                TextView edit = yourEntry.findViewById(R.id.edit);
                CardView highlight = yourEntry.findViewById(R.id.highlight);
                TextView likes = yourEntry.findViewById(R.id.likes);
                RelativeLayout reply = yourEntry.findViewById(R.id.containerOfEditAndReply);
                final TextView replyRecycler = yourEntry.findViewById(R.id.reply);
                RelativeTimeTextView relativeTimeTextView = yourEntry.findViewById(R.id.mktime);
                String time = login.getMktime();
                // pos is the list index, not the adapter position, so in reversed lists every
                // callback below receives the index into arrayList.
                final int pos = index;
                // The stored time must be a plain decimal number; Long.parseLong throws on null or
                // on any other text.
                relativeTimeTextView.setReferenceTime(Long.parseLong(time));
                ProgressBar progressBar = yourEntry.findViewById(R.id.rotateLoading);
                progressBar.setVisibility(View.GONE);
                final ToggleButton toggleButton = yourEntry.findViewById(R.id.toggle_heart);
                // Hidden first and shown only on a match, so a recycled row never keeps an earlier
                // highlight.
                highlight.setVisibility(View.GONE);
                if (comment_id == login.getComment_id() && !login.isNotShowHighlight()) {
                    highlight.setVisibility(View.VISIBLE);
                }
                // Only mention and hashtag taps are handled in the listener below; taps on the
                // other link kinds do nothing.
                comment.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_CUSTOM);
                comment.setHashtagModeColor(ContextCompat.getColor(yourEntry.getContext(), R.color.blue_dark));
                comment.setPhoneModeColor(ContextCompat.getColor(yourEntry.getContext(), R.color.green));
                comment.setUrlModeColor(ContextCompat.getColor(yourEntry.getContext(), R.color.blue_dark));
                comment.setSelectedStateColor(ContextCompat.getColor(yourEntry.getContext(), R.color.blue_dark));
                comment.setMentionModeColor(ContextCompat.getColor(yourEntry.getContext(), R.color.blue_dark));
                comment.setEmailModeColor(ContextCompat.getColor(yourEntry.getContext(), R.color.blue_dark));
                comment.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(final AutoLinkMode autoLinkMode, final String matchedText) {
                        if (AutoLinkMode.MODE_MENTION == autoLinkMode) {
                            // Splitting "@alex" gives an empty piece and "alex", so toKen[1] is
                            // the name without its sign; a match with nothing after the sign gives
                            // at most one piece and is ignored.
                            String[] toKen = matchedText.split("@");
                            if (toKen.length <= 1) {
                                return;
                            } else {
                                hashTagListener.hashTags("mention", toKen[1]);
                            }
                        } else if (AutoLinkMode.MODE_HASHTAG == autoLinkMode) {
                            String[] toKen = matchedText.split("#");
                            if (toKen.length <= 1) {
                                return;
                            } else {
                                hashTagListener.hashTags("hashTag", toKen[1]);
                            }
                        }

                    }
                });
                SharedPreferences sharedPreferences = yourEntry.getContext().getSharedPreferences("optieagle", Context.MODE_PRIVATE);
                // The signed-in user's id is read on every comment bind, as on every saved-row
                // bind. It is -1 when no value is stored.
                user_id = sharedPreferences.getInt("SpecialId", -1);
                username.setText(login.getUsername());//username on comments
                // A count of 3 gives "3 Reply"; zero or less gives plain "Reply".
                replyRecycler.setText(login.getCount_reply() > 0 ? login.getCount_reply() + " Reply" : "Reply");
                // The heart starts checked when the record's liker id equals the stored user id.
                if (login.getUserLikes_id() == user_id) {
                    toggleButton.setChecked(true);
                } else {
                    toggleButton.setChecked(false);
                }
                String like;
                // A count of 2 shows "2 Like"; with no likes the label is emptied and hidden, so
                // it cannot be tapped.
                if (login.getCount_person_likes() > 0) {
                    like = login.getCount_person_likes() + " Like";
                    likes.setVisibility(View.VISIBLE);
                } else {
                    like = "";
                    likes.setVisibility(View.GONE);
                }
                likes.setText(like);
                comment.setAutoLinkText(login.getComment_text());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // In reply lists the first row stays flush and every later row is inset by 50
                // pixels; outside reply lists the row's layout params are left as they are.
                if (isReply && position != 0) {
                    layoutParams.setMarginStart(50);
                    yourEntry.setLayoutParams(layoutParams);
                } else if (isReply && position == 0) {
                    layoutParams.setMarginStart(0);
                    yourEntry.setLayoutParams(layoutParams);
                }
                // This must follow setAutoLinkText, since it works on the spans of the text just
                // set; the cast assumes that text is Spannable.
                URLSpanNoUnderline.removeUnderlines((Spannable) comment.getText());
                // With no stored id user_id is -1, which hides edit for every record whose id is
                // not -1.
                if (user_id != login.getId()) {//only edit posts you own
                    edit.setVisibility(View.GONE);
                } else {
                    edit.setVisibility(View.VISIBLE);
                }
                // When isReplyOrEdit is false, the reply button's visibility is not changed here.
                if (isReplyOrEdit && position == 0) {
                    replyRecycler.setVisibility(View.VISIBLE);
                } else if (isReplyOrEdit) {
                    replyRecycler.setVisibility(View.GONE);
                }
                if (!login.isShownProgress()) {//while in progress, hide the edit and reply row
                    progressBar.setVisibility(View.GONE);
                    reply.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    reply.setVisibility(View.GONE);
                }
                name.setText(login.getName());//users full name on comments
                // Comment avatars use DATA, which keeps the downloaded image on disk, while plain
                // rows use NONE and load from the network each time.
                GlideApp
                        .with(yourEntry.getContext().getApplicationContext())
                        .load(linksAddress.getAddressLinks(login.getId(), login.getProfile_pic()))
                        .centerCrop()
                        .override(150, 150)
                        .placeholder(R.drawable.default_male)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(profile_Pic);
                // Edit and reply share one callback; the first argument tells them apart, and both
                // receive the list index pos.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //zero indicates it's for edit text
                        editAndReplyListener.editAndReply(0, login, pos);
                    }
                });
                replyRecycler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //one indicates it's for reply
                        editAndReplyListener.editAndReply(1, login, pos);

                    }
                });
                username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.TouchItems(login.getId(), login.getUsername(), login.getName(), login.getProfile_pic());
                    }
                });
                likes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        likesOnCommentListener.showTotalLikes(login, pos);
                    }

                });
                // The value read here is the heart's state after the tap has flipped it, and is
                // passed on with the list index.
                toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = toggleButton.isChecked();
                        likesOnCommentListener.toggleLikeOnComment(isChecked, login, pos);
                    }
                });
            }

        }
        // Blocked rows use getId for the picture and for both callbacks.
        if (holder instanceof blocked_person) {
            final RelativeLayout relativeLayout = ((blocked_person) holder).relativeLayout;
            CircleImageView circularImageView = relativeLayout.findViewById(R.id.profile_pic);
            TextView username = relativeLayout.findViewById(R.id.username);
            TextView name = relativeLayout.findViewById(R.id.name);
            RippleView unblock = relativeLayout.findViewById(R.id.unblock);
            TextView textView = relativeLayout.findViewById(R.id.unblock_text);
            HiveProgressView progressView = relativeLayout.findViewById(R.id.progress_bar);
            final login login = arrayList.get(position);
            username.setText(login.getUsername());
            name.setText(login.getName());
            linksAddress.cacheGlide(circularImageView, login.getProfile_pic(), login.getId(), relativeLayout.getContext(), false);
            // The progress view, text and ripple go to the listener with the id so it can update
            // this row while the unblock runs.
            unblock.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    blockListener.blockPersonsId(login.getId(), progressView, textView, unblock);
                }
            });
            // Only the username opens the profile here; the picture has no tap handler.
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockListener.openProfile(login.getId(), login.getUsername(), login.getName());
                }
            });

        }

    }

    /**
     * Counts every entry, including nulls, which comment rows skip without binding.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Each holder keeps only its root view; child views are looked up again on every bind.
     */
    class viewHolder extends RecyclerView.ViewHolder {
        //the default list Adapter
        CardView cardView;

        public viewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    /**
     * The mode setters only switch flags on; nothing in the adapter switches them off, and they
     * must be called before rows are created for the type to apply.
     */
    void setSaved_profile_loved() {
        isSaved = true;
    }

    void setReplying() {
        isReply = true;
    }

    void setCommenting() {
        isCommenting = true;
    }

    class blocked_person extends RecyclerView.ViewHolder {
        private final RelativeLayout relativeLayout;

        blocked_person(RelativeLayout relativeView) {
            super(relativeView);
            relativeLayout = relativeView;
        }
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their highlight until they are
     * rebound.
     */
    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    class commentViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        commentViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    void setBlockedAdapter() {
        isBlockedAdapter = true;
    }

    void setCancelCutOnSearches(boolean show) {
        cancelCut = show;
    }

    class saved_profile_holder extends RecyclerView.ViewHolder {
        private CardView cardView;

        saved_profile_holder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}
