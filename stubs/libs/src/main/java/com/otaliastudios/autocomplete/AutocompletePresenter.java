// Stand-in for com.otaliastudios.autocomplete.AutocompletePresenter (Autocomplete library): supplies the
// popup's view, gets the queries and hands clicked items back through dispatchClick.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class AutocompletePresenter<T> {

    interface ClickListener<T> {
        void onClick(T item);
    }

    private final Context context;
    private ClickListener<T> clickListener;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    protected abstract View getView();

    protected abstract void onQuery(@Nullable CharSequence query);

    protected void onViewShown() {
    }

    protected void onViewHidden() {
    }

    protected final void dispatchClick(T item) {
        if (clickListener != null) clickListener.onClick(item);
    }
}
