/*
 * Handles pinch gestures on a TouchImageView. The state becomes ZOOM for the gesture, and each
 * scale step is applied at the gesture's focal point and reported to changeCallback. At the end
 * the state returns to NONE, and a zoom outside minScale..maxScale is animated back to the nearest
 * limit around the view's centre.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.ScaleGestureDetector;

class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView imageView;

    ImageScaleListener(TouchImageView imageView, ZoomConfig zoomConfig) {
        this.imageView = imageView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        TouchImageView.setState(imageView, TouchMode.ZOOM);
        // Returning true from onScaleBegin is what makes the detector deliver the onScale calls
        // that follow.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is relative to the previous scale event, not to the gesture start,
        // so it is passed on as one step per event.
        imageView.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);

        // Notify that the image was pinch zoomed by the user.
        if(imageView.changeCallback != null) {
            imageView.changeCallback.onRefresh();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        TouchImageView.setState(imageView, TouchMode.NONE);
        boolean animateToZoomBoundary = false;
        // Example: with maxScale 3 and a pinch ending at 3.4, targetZoom becomes 3 and the
        // animation runs. An end zoom of 2.5 inside the limits starts no animation.
        float targetZoom = imageView.normalizedScale;
        if (imageView.normalizedScale > imageView.maxScale) {
            targetZoom = imageView.maxScale;
            animateToZoomBoundary = true;

        } else if (imageView.normalizedScale < imageView.minScale) {
            targetZoom = imageView.minScale;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
            ZoomAnimator2 runnable = new ZoomAnimator2(imageView, targetZoom, imageView.viewWidth / 2, imageView.viewHeight / 2, true);
            // The animation is posted to run with the next frame, not started inside this
            // callback.
            imageView.postOnAnimation(runnable);
        }
    }
}
