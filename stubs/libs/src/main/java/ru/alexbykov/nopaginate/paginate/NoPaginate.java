// Stand-in for ru.alexbykov.nopaginate.paginate.NoPaginate (NoPaginate library): endless paging on a
// RecyclerView. Wraps the list's adapter to add a loading or error row at the end and calls
// OnLoadMoreListener when the last visible row comes within the trigger threshold of the end,
// checked when the list scrolls or its adapter's data changes.
package ru.alexbykov.nopaginate.paginate;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.callback.OnRepeatListener;
import ru.alexbykov.nopaginate.item.ErrorItem;
import ru.alexbykov.nopaginate.item.LoadingItem;

public class NoPaginate {

    private final RecyclerView recyclerView;
    private final OnLoadMoreListener onLoadMoreListener;
    private final int threshold;
    private final PaginateAdapter adapter;
    private GridLayoutManager.SpanSizeLookup originalLookup;
    private boolean noMoreItems;
    private boolean bound = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            checkLoadMore();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkLoadMore();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkLoadMore();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkLoadMore();
        }
    };

    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            if (shouldLoadMore()) onLoadMoreListener.onLoadMore();
        }
    };

    public static Builder with(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    private NoPaginate(Builder builder) {
        recyclerView = builder.recyclerView;
        onLoadMoreListener = builder.onLoadMoreListener;
        threshold = builder.loadingTriggerThreshold;
        adapter = new PaginateAdapter(recyclerView.getAdapter(), builder.loadingItem, builder.errorItem,
                new OnRepeatListener() {
                    @Override
                    public void onClickRepeat() {
                        showError(false);
                        if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore();
                    }
                });
        recyclerView.setAdapter(adapter);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            originalLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.isStateRow(position) ? grid.getSpanCount() : originalLookup.getSpanSize(position);
                }
            });
        }
        recyclerView.addOnScrollListener(scrollListener);
        adapter.getWrapped().registerAdapterDataObserver(dataObserver);
        checkLoadMore();
    }

    public void showLoading(boolean show) {
        adapter.setLoading(show);
    }

    public void showError(boolean show) {
        adapter.setError(show);
    }

    public void setNoMoreItems(boolean noMoreItems) {
        this.noMoreItems = noMoreItems;
        if (noMoreItems) adapter.setLoading(false);
    }

    public void unbind() {
        bound = false;
        recyclerView.removeCallbacks(loadMore);
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.getWrapped().unregisterAdapterDataObserver(dataObserver);
        if (originalLookup != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(originalLookup);
        }
        adapter.release();
        if (recyclerView.getAdapter() == adapter) recyclerView.setAdapter(adapter.getWrapped());
    }

    /** Posted, so the listener never runs inside a RecyclerView layout or scroll pass. */
    private void checkLoadMore() {
        if (!shouldLoadMore()) return;
        recyclerView.removeCallbacks(loadMore);
        recyclerView.post(loadMore);
    }

    private boolean shouldLoadMore() {
        if (!bound || onLoadMoreListener == null || noMoreItems || adapter.isLoading() || adapter.isError()) {
            return false;
        }
        int total = adapter.getWrappedCount();
        if (total == 0) return true;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) return false;
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        return last != RecyclerView.NO_POSITION && last >= total - 1 - threshold;
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private OnLoadMoreListener onLoadMoreListener;
        private int loadingTriggerThreshold;
        private LoadingItem loadingItem;
        private ErrorItem errorItem;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
            return this;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            this.loadingTriggerThreshold = threshold;
            return this;
        }

        public Builder setCustomLoadingItem(LoadingItem loadingItem) {
            this.loadingItem = loadingItem;
            return this;
        }

        public Builder setCustomErrorItem(ErrorItem errorItem) {
            this.errorItem = errorItem;
            return this;
        }

        public NoPaginate build() {
            return new NoPaginate(this);
        }
    }
}
