// Stand-in for com.yalantis.phoenix.PullToRefreshView (Phoenix pull-to-refresh library): a pull-down
// container that calls its OnRefreshListener; the gesture and spinner come from the support library's
// SwipeRefreshLayout.
package com.yalantis.phoenix;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pulling shows the stock SwipeRefreshLayout spinner, not the library's animated sun-and-city
 * scene.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Passed to the inherited setOnRefreshListener; onRefresh runs when a pull-down is released. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
