// Stand-in for com.ablanco.zoomy.TapListener (Zoomy library): a single tap on a registered view.
package com.ablanco.zoomy;

import android.view.View;

public interface TapListener {
    void onTap(View v);
}
