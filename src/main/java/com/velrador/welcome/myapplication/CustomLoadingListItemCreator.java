package com.velrador.welcome.myapplication;

/**
 * The loading row NoPaginate shows at the end of most lists. It is the same row as
 * searchLoadingRecyclerAdapter (layout search_progress_bar), so it only takes that class over.
 */
public class CustomLoadingListItemCreator extends searchLoadingRecyclerAdapter {
}
