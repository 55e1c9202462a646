// Stand-in for com.otaliastudios.autocomplete.CharPolicy (Autocomplete library): shows the popup while
// the word under the cursor starts with the trigger character; the query is the rest of that word.
package com.otaliastudios.autocomplete;

import android.text.Selection;
import android.text.Spannable;

public class CharPolicy implements AutocompletePolicy {

    private final char character;

    public CharPolicy(char character) {
        this.character = character;
    }

    @Override
    public boolean shouldShowPopup(Spannable text, int cursorPos) {
        return triggerIndex(text, cursorPos) >= 0;
    }

    @Override
    public boolean shouldDismissPopup(Spannable text, int cursorPos) {
        return triggerIndex(text, cursorPos) < 0;
    }

    @Override
    public CharSequence getQuery(Spannable text) {
        int cursor = Selection.getSelectionEnd(text);
        int start = triggerIndex(text, cursor);
        return start < 0 ? "" : text.subSequence(start + 1, cursor);
    }

    /**
     * onDismiss does nothing in this stub; the library's CharPolicy removes the query-tracking
     * spans it left in the text when the popup is dismissed.
     */
    @Override
    public void onDismiss(Spannable text) {
    }

    /** Index of the trigger character that starts the word ending at the cursor, or -1. */
    private int triggerIndex(CharSequence text, int cursor) {
        if (cursor < 0 || cursor > text.length()) return -1;
        int start = cursor;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) start--;
        return start < cursor && text.charAt(start) == character ? start : -1;
    }
}
