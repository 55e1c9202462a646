/*
 * Adapter for a row of filter previews. Each card shows the preview bitmap and the name found at
 * the same position in two parallel lists. Tapping a card reports its position to the listener and
 * highlights it. The item count comes from arrayListFilter, so filterName needs at least as many
 * entries. row_index starts at 0, so the first card is highlighted before any tap.
 */
package com.velrador.welcome.myapplication;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class filterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<bitmap> arrayListFilter;
    private final ArrayList<String> filterName;

    /**
     * Must be set through setListener before any card is tapped, since the click handler calls it
     * without a null check.
     */
    private addFilterBitmap listener;
    private int row_index;

    public filterAdapter(ArrayList<bitmap> arrayListFilter, ArrayList<String> filterName) {
        this.filterName = filterName;
        this.arrayListFilter = arrayListFilter;
    }

    public void setListener(addFilterBitmap listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout, parent, false);
        return new filterAdapter.viewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        CardView cardView = ((filterAdapter.viewHolder) holder).cardView;

        CircleImageView circleImageView = cardView.findViewById(R.id.filer_images);
        TextView filter_name_text = cardView.findViewById(R.id.filterName);
        Bitmap bitmap = arrayListFilter.get(position).getBitmap();

        filter_name_text.setText(filterName.get(position));

        circleImageView.setImageBitmap(bitmap);


        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterSelected(position);
                // Records the tapped card. notifyDataSetChanged then rebinds every card, so the
                // previous one turns grey and this one turns black.
                row_index = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        // The selected card gets a black name and border and every other card gets grey #828282;
        // the border width is 3 in both cases.
        if (row_index == position) {
            filter_name_text.setTextColor(Color.parseColor("#000000"));
            circleImageView.setBorderWidth(3);
            circleImageView.setBorderColor(Color.parseColor("#000000"));

        } else {
            filter_name_text.setTextColor(Color.parseColor("#828282"));
            circleImageView.setBorderWidth(3);
            circleImageView.setBorderColor(Color.parseColor("#828282"));

        }
    }

    @Override
    public int getItemCount() {
        return arrayListFilter.size();
    }

    public interface addFilterBitmap {
        void onFilterSelected(int adapterPosition);
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;

        public viewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}
