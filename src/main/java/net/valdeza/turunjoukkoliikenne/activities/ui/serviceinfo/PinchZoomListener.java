/*
 * Pinch-gesture handler for a TouchScaleImageView. On each scale event it multiplies the view's
 * scale by the gesture factor, clamps it, shrinks the view's rect according to the new scale and
 * redraws. Begin and end toggle the view's isScaling flag so the view can tell when a pinch is in
 * progress.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.ScaleGestureDetector;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchScaleImageView zoomView;

    PinchZoomListener(TouchScaleImageView zoomView, Placeholder placeholder) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The view's size is captured only while the scale is exactly 1.0, so later offsets are
        // measured against the unzoomed size.
        if (this.zoomView.scale == 1.0d) {
            this.zoomView.viewWidth = this.zoomView.getWidth();
            this.zoomView.viewHeight = this.zoomView.getHeight();
        }
        TouchScaleImageView view = this.zoomView;
        view.scale = scaleGestureDetector.getScaleFactor() * view.scale;
        // Clamped to 0.9–1.4; for example, scale 1.3 with factor 1.2 gives 1.56, which becomes
        // 1.4.
        this.zoomView.scale = Math.max(0.9f, Math.min(this.zoomView.scale, 1.4f));
        float f = this.zoomView.rect.centerX();
        float f2 = this.zoomView.rect.centerY();
        if (this.zoomView.touchArea.contains(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY())) {
            f = scaleGestureDetector.getFocusX();
            f2 = scaleGestureDetector.getFocusY();
        }
        // The right and bottom edges become size minus size/scale; with width 1000 and scale 1.25
        // that is 1000 − 800 = 200.
        float f3 = ((float) this.zoomView.viewWidth) - (((float) this.zoomView.viewWidth) / this.zoomView.scale);
        float f4 = ((float) this.zoomView.viewHeight) - (((float) this.zoomView.viewHeight) / this.zoomView.scale);
        this.zoomView.rect.set(this.zoomView.rect.left, this.zoomView.rect.top, (int) f3, (int) f4);
        this.zoomView.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.zoomView.isScaling = true;
        return super.onScaleBegin(scaleGestureDetector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.zoomView.isScaling = false;
        super.onScaleEnd(scaleGestureDetector);
    }
}
