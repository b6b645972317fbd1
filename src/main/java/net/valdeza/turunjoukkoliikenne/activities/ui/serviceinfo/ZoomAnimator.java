/*
 * Animates a TouchImageView from the zoom and scroll position captured at construction toward a
 * target over durationMs, re-posting itself with postOnAnimation each frame. Construction switches
 * the view to ANIMATE_ZOOM. The last frame switches it to NONE and calls the finish listener, so
 * setFinishListener must be called before that frame runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import common.map.marker.util.ErrorLogger;

class ZoomAnimator implements Runnable {
    private LinearInterpolator interpolator;
    private long startTime;
    final TouchImageView view;
    private float endZoom;
    private float startZoom;
    private PointF startPoint;
    private PointF endPoint;
    private final int durationMs;
    private RefreshCallback finishListener;

    ZoomAnimator(TouchImageView view, float endZoom, PointF endPoint, int durationMs) {
        this.view = view;
        interpolator = new LinearInterpolator();
        TouchImageView.setTouchMode(view, TouchMode.ANIMATE_ZOOM);
        startTime = System.currentTimeMillis();
        startZoom = view.currentZoom;
        this.endZoom = endZoom;
        this.durationMs = durationMs;
        startPoint = view.getScrollPosition();
        this.endPoint = endPoint;
    }

    void setFinishListener(RefreshCallback finishListener) {
        this.finishListener = finishListener;
    }

    public void run() {
        // Elapsed fraction, clamped to 1: 150 ms into a 300 ms animation gives 0.5, and the linear
        // interpolator leaves it unchanged.
        float t = (float) (System.currentTimeMillis() - startTime)
                / durationMs;
        t = Math.min(1f, t);
        t = interpolator.getInterpolation(t);

        // Interpolate from the start values toward the end values
        float z = ErrorLogger.lerp(endZoom, startZoom, t, startZoom);
        float x = ErrorLogger.lerp(endPoint.x, startPoint.x, t, startPoint.x);
        float y = ErrorLogger.lerp(endPoint.y, startPoint.y, t, startPoint.y);

        view.setZoom(z, x, y);

        // Frames repeat until t reaches 1; the frame where it does ends the animation.
        if (t < 1f) {
            view.postOnAnimation(this);
        } else {
            TouchImageView.setTouchMode(view, TouchMode.NONE);
            if (finishListener != null) {
                finishListener.onRefresh();
            }
        }
    }
}
