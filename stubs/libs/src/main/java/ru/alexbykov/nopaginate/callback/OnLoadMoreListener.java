// Stand-in for ru.alexbykov.nopaginate.callback.OnLoadMoreListener (NoPaginate library).
package ru.alexbykov.nopaginate.callback;

public interface OnLoadMoreListener {
    void onLoadMore();
}
