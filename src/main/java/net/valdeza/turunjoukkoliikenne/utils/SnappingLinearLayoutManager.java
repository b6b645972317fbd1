/*
 * LinearLayoutManager whose smoothScrollToPosition runs a SnappingSmoothScroller, built from this
 * manager and the RecyclerView's context, in place of the default scroller.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made on every call, aimed at the requested adapter position.
        RecyclerView.SmoothScroller smoothScroller = new SnappingSmoothScroller(this, recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
