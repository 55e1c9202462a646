// Stand-in for com.otaliastudios.autocomplete.AutocompletePolicy (Autocomplete library): decides when the
// popup shows and hides and what query it gets.
package com.otaliastudios.autocomplete;

import android.text.Spannable;

public interface AutocompletePolicy {
    boolean shouldShowPopup(Spannable text, int cursorPos);

    boolean shouldDismissPopup(Spannable text, int cursorPos);

    CharSequence getQuery(Spannable text);

    void onDismiss(Spannable text);
}
