/*
 * Toggles the zoom of ImageZoomActivity's image on a double tap: a zoom above 1 resets to 1,
 * otherwise it goes to 2.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
    final ImageZoomActivity activity;

    DoubleTapListener(ImageZoomActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        long currTime = System.currentTimeMillis();
        // onDoubleTapEvent fires for the down, move and up events of the second tap. Events within
        // 500 ms of the last toggle, stored in the activity's lastTapTime, are ignored, so one
        // gesture toggles only once.
        if (Math.abs(currTime - activity.lastTapTime) > 500) {
            activity.lastTapTime = currTime;
            if (activity.imageView.getCurrentZoom() > 1) {
                activity.imageView.setZoom(1f);
            } else {
                activity.imageView.setZoom(2f);
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
