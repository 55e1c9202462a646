/*
 * Supplies the error row for a RecyclerView paged with the NoPaginate library. The library creates
 * the holder from error_item_layout and then binds it, and the retry text forwards a tap to the
 * OnRepeatListener it supplies.
 */
package com.velrador.welcome.myapplication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;

public class errorShowingClass implements ErrorItem {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.error_item_layout, parent, false);
        return new viewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final OnRepeatListener onRepeatListener) {
        viewHolder viewHolder = (viewHolder) holder;
        // The listener is set again on every bind because a recycled holder may be bound with a
        // different listener object; a null listener makes the tap do nothing.
        TextView retry = viewHolder.linearLayout.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRepeatListener != null)
                    onRepeatListener.onClickRepeat();
            }
        });
    }

    class viewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the inflated root so that binding can find the retry view inside it.
         */
        private LinearLayout linearLayout;
        public viewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.linearLayout = linearLayout;
        }
    }
}
