/*
 * Controls the autocomplete popup by text length alone: it opens at two or more characters, closes
 * below two, and queries with the whole text, ignoring the cursor.
 */
package com.velrador.welcome.myapplication;

import android.text.Spannable;

import com.otaliastudios.autocomplete.AutocompletePolicy;

public class autoCompletePolicy implements AutocompletePolicy {
    @Override
    public boolean shouldShowPopup(Spannable text, int cursorPos) {
        return text.length() > 1;
    }

    @Override
    public boolean shouldDismissPopup(Spannable text, int cursorPos) {
        return text.length() < 2;
    }

    @Override
    public CharSequence getQuery(Spannable text) {
        return text;
    }

    @Override
    public void onDismiss(Spannable text) {

    }
}
