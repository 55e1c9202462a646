// Stand-in for com.otaliastudios.autocomplete.AutocompleteCallback (Autocomplete library).
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    /** A popup row was clicked; returning true dismisses the popup. */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
