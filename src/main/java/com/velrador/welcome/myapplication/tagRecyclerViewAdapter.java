/*
 * Adapter that shows one list of login rows in one of three layouts: mentions with username, name
 * and cached picture, hashtag search results, or the user's own hashtags with a "#" prefix. Two
 * flags choose the layout for the whole list, not for each row. hashTags wins over ownTags_attach,
 * and with neither flag set every row is a mention. Tapping a row passes its login to the
 * onMentionsAndTags listener, so setListener must be called before rows are tapped.
 */
package com.velrador.welcome.myapplication;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class tagRecyclerViewAdapter extends RecyclerView.Adapter {
    private final ArrayList<login> arrayList;
    private onMentionsAndTags listener;
    /**
     * Both flags start false, which gives the mention layout.
     */
    private boolean hashTags, ownTags_attach;
    /**
     * These ids are returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int view_hash_own_tags = 2;
    /**
     * Holds the holder created most recently; onCreateViewHolder assigns it and then returns it.
     */
    private RecyclerView.ViewHolder vh;
    private final int view_hash_tag = 0;
    private final int view_mention = 1;

    public tagRecyclerViewAdapter(ArrayList<login> arrayList) {
        this.arrayList = arrayList;
    }

    public void setListener(onMentionsAndTags listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == view_mention) {
            RelativeLayout view;
            // The cast needs tag_layout's root to be a RelativeLayout; the two hashtag layouts
            // below need a LinearLayout root.
            view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_layout, parent, false);
            vh = new viewHolder(view);
        } else if (viewType == view_hash_tag) {
            LinearLayout view;
            view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hash_tag_layout, parent, false);
            vh = new tagHolder(view);
        } else if (viewType == view_hash_own_tags) {
            LinearLayout view;
            view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.own_hash_tags_adapter_layout, parent, false);
            vh = new ownTags(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // position is ignored. For example, with both flags true, every row uses the hashtag
        // layout.
        if (hashTags) return view_hash_tag;
        else if (ownTags_attach) return view_hash_own_tags;
        else return view_mention;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed in onCreateViewHolder, picks the binding branch; child views
        // are looked up by id on every bind.
        if (holder instanceof viewHolder) {
            RelativeLayout view = ((viewHolder) holder).relativeLayout;
            final login login = arrayList.get(position);
            TextView heading = view.findViewById(R.id.heading);
            TextView totalPost = view.findViewById(R.id.totalPost);
            CircleImageView profile_pic = view.findViewById(R.id.profile_pic);
            // The picture goes through linksAddress.cacheGlide, keyed with the login's id.
            linksAddress.cacheGlide(profile_pic, login.getProfile_pic(), login.getId(), view.getContext(), false);
            heading.setText(login.getUsername());
            totalPost.setText(login.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws if no listener was set, because listener is read unchecked at tap
                    // time.
                    listener.onClick(login);
                }
            });
        } else if (holder instanceof tagHolder) {
            LinearLayout view = ((tagHolder) holder).linearLayout;
            TextView heading = view.findViewById(R.id.heading);
            TextView totalPost = view.findViewById(R.id.totalPost);
            final login login = arrayList.get(position);
            heading.setText(login.getHash_tag_name());
            // Search results show the name without "#" and the raw count, so a count of 12 reads
            // "12 posts".
            totalPost.setText(login.getCount_hash_tag() + " posts");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(login);
                }
            });
        } else if (holder instanceof ownTags) {
            LinearLayout view = ((ownTags) holder).linearLayout;
            TextView heading = view.findViewById(R.id.heading);
            TextView totalPost = view.findViewById(R.id.totalPost);
            final login login = arrayList.get(position);
            // Own tags get a leading "#", so a tag named sun shows as "#sun".
            String s = "#" + login.getHash_tag_name();
            heading.setText(s);
            totalPost.setText(login.getCount_hash_tag() + " posts");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(login);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface onMentionsAndTags {
        void onClick(login login);
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout relativeLayout;

        public viewHolder(RelativeLayout view) {
            super(view);
            this.relativeLayout = view;
        }
    }

    class tagHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public tagHolder(LinearLayout view) {
            super(view);
            this.linearLayout = view;
        }
    }

    class ownTags extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ownTags(LinearLayout view) {
            super(view);
            this.linearLayout = view;
        }
    }

    /**
     * Read in getItemViewType, so a change only affects rows created or rebound after it.
     */
    public void setHashTags(boolean value) {
        this.hashTags = value;
    }

    public void setView_hash_own_tags(boolean value) {
        this.ownTags_attach = value;
    }
}
