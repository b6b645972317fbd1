package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller of SnappingLinearLayoutManager: the target item ends up at the start of the
 * list, whichever way the list scrolls.
 */
class SnappingSmoothScroller extends LinearSmoothScroller {
    final SnappingLinearLayoutManager layoutManager;

    SnappingSmoothScroller(SnappingLinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
