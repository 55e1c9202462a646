// Part of the stand-in for the NoPaginate library: wraps the list's own adapter and appends one
// state row (the LoadingItem while loading, the ErrorItem with its repeat listener on error).
package ru.alexbykov.nopaginate.paginate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;
import ru.alexbykov.nopaginate.item.LoadingItem;

@SuppressWarnings({"rawtypes", "unchecked"})
class PaginateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_LOADING = Integer.MAX_VALUE - 11;
    private static final int TYPE_ERROR = Integer.MAX_VALUE - 12;

    private final RecyclerView.Adapter wrapped;
    private final LoadingItem loadingItem;
    private final ErrorItem errorItem;
    private final OnRepeatListener onRepeatListener;
    private boolean loading;
    private boolean error;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) notifyItemMoved(fromPosition + i, toPosition + i);
        }
    };

    PaginateAdapter(RecyclerView.Adapter wrapped, LoadingItem loadingItem, ErrorItem errorItem,
                    OnRepeatListener onRepeatListener) {
        this.wrapped = wrapped;
        this.loadingItem = loadingItem;
        this.errorItem = errorItem;
        this.onRepeatListener = onRepeatListener;
        setHasStableIds(wrapped.hasStableIds());
        wrapped.registerAdapterDataObserver(observer);
    }

    RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    void release() {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    int getWrappedCount() {
        return wrapped.getItemCount();
    }

    boolean isLoading() {
        return loading;
    }

    boolean isError() {
        return error;
    }

    void setLoading(boolean loading) {
        int before = stateType();
        this.loading = loading;
        updateStateRow(before);
    }

    void setError(boolean error) {
        int before = stateType();
        this.error = error;
        updateStateRow(before);
    }

    boolean isStateRow(int position) {
        return stateType() != 0 && position == wrapped.getItemCount();
    }

    /** The type of the row shown after the list's own rows, or 0 for none. */
    private int stateType() {
        if (error && errorItem != null) return TYPE_ERROR;
        if (loading && loadingItem != null) return TYPE_LOADING;
        return 0;
    }

    private void updateStateRow(int before) {
        int after = stateType();
        int position = wrapped.getItemCount();
        if (before == after) return;
        if (before == 0) notifyItemInserted(position);
        else if (after == 0) notifyItemRemoved(position);
        else notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + (stateType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isStateRow(position) ? stateType() : wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return isStateRow(position) ? RecyclerView.NO_ID : wrapped.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) return loadingItem.onCreateViewHolder(parent, viewType);
        if (viewType == TYPE_ERROR) return errorItem.onCreateViewHolder(parent, viewType);
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_LOADING) loadingItem.onBindViewHolder(holder, position);
        else if (type == TYPE_ERROR) errorItem.onBindViewHolder(holder, position, onRepeatListener);
        else wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int type = holder.getItemViewType();
        if (type == TYPE_LOADING || type == TYPE_ERROR) onBindViewHolder(holder, position);
        else wrapped.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type != TYPE_LOADING && type != TYPE_ERROR) wrapped.onViewRecycled(holder);
    }
}
