/*
 * Supplies the loading row for a NoPaginate pager: each loading item is inflated from
 * search_progress_bar, and its MKLoader spinner is animated when the row is bound.
 */
package com.velrador.welcome.myapplication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tuyenmonkey.mkloader.MKLoader;

import ru.alexbykov.nopaginate.item.LoadingItem;

public class searchLoadingRecyclerAdapter implements LoadingItem {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast needs the root of search_progress_bar to be a RelativeLayout.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.search_progress_bar, parent, false);
        return new viewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewHolder viewHolder = (viewHolder) holder;

        MKLoader mkLoader = viewHolder.relativeLayout.findViewById(R.id.spin);
        mkLoader.animate();
    }

    /**
     * Keeps the inflated row so the bind step can find the spinner inside it.
     */
    class viewHolder extends RecyclerView.ViewHolder {

        // Layout
        private RelativeLayout relativeLayout;



        public viewHolder (RelativeLayout relativeLayout) {
            super(relativeLayout);

            this.relativeLayout = relativeLayout;

        }
    }
}
