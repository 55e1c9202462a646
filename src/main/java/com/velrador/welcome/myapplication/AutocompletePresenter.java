/*
 * A mention autocomplete built on the hashtag one: it reuses autoComplete_tags and changes only
 * the row style of its adapter and the field name its queries go out under.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Mention ('@') suggestion popup, the twin of autoComplete_tags: each non-empty query lists the
 * users the server matches (fetch_mentions), and a tapped row goes back to the autocomplete
 * through dispatchClick; the callers insert its username.
 */
public class AutocompletePresenter extends autoComplete_tags {

    public AutocompletePresenter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        // The cast assumes the base class builds a tagRecyclerViewAdapter; any other adapter type
        // would throw ClassCastException here.
        RecyclerView.Adapter adapter = super.instantiateAdapter();
        // User rows (tag_layout) rather than hashtag rows.
        ((tagRecyclerViewAdapter) adapter).setHashTags(false);
        return adapter;
    }

    @Override
    String queryField() {
        return "mention_profile_data";
    }
}
