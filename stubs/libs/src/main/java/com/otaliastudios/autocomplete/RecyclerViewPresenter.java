// Stand-in for com.otaliastudios.autocomplete.RecyclerViewPresenter (Autocomplete library): a presenter
// whose popup view is a RecyclerView built from the subclass's adapter and layout manager.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {

    private RecyclerView recyclerView;

    public RecyclerViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(instantiateLayoutManager());
            recyclerView.setAdapter(instantiateAdapter());
        }
        return recyclerView;
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    protected RecyclerView.LayoutManager instantiateLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
}
