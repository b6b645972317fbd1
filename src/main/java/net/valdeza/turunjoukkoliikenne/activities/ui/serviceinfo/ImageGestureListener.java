package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Starts a fling of a TouchImageView when a one-finger drag is released with speed. A running
 * fling is stopped first. Releases after a pinch or during a zoom animation do not fling.
 */
class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchImageView imageView;

    ImageGestureListener(TouchImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (imageView.state != TouchMode.DRAG) {
            return false;
        }
        if (imageView.fling != null) {
            imageView.fling.cancel();
        }
        imageView.fling = new FlingRunnable(imageView, (int) velocityX, (int) velocityY);
        imageView.postOnAnimation(imageView.fling);
        return true;
    }
}
