/*
 * Pans a TouchScaleImageView. Each scroll adds the gesture's distance to the view's scrollPosition
 * and asks for a redraw.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchScaleImageView imageView;
    ScrollGestureListener(TouchScaleImageView imageView, Placeholder config) {
        this.imageView = imageView;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distance is the previous position minus the current one, and the cast truncates it,
        // so 2.7 becomes 2.
        imageView.scrollPosition.offset((int)distanceX, (int) distanceY);
        imageView.invalidate();
        return true;
    }
}
