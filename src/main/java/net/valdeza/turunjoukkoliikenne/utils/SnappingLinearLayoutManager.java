package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q2;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // The context is not passed on.
        super(orientation, reverseLayout);
    }

    /**
     * Every call builds a new SnappingSmoothScroller from the recycler view's context.
     */
    @Override public void k1(RecyclerView recyclerView, q2 state, int position) {
        androidx.recyclerview.widget.x0 smoothScroller = new SnappingSmoothScroller(this, recyclerView.getContext());
        smoothScroller.m(position);
        l1(smoothScroller);
    }
}
