package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Holds the OverScroller that computes the positions of one fling.
 */
class FlingScroller {
    final OverScroller overScroller;

    FlingScroller(Context context) {
        overScroller = new OverScroller(context);
    }
}
