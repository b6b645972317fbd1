package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animates the zoom of a TouchImageView from its current value to a target zoom about a fixed
 * view point, one frame per run. The touch mode is ANIMATE_ZOOM until the last frame, then NONE.
 * The animation stops early when another gesture changes the touch mode.
 */
class ZoomAnimator2 implements Runnable {
    private static final float DURATION_MS = 300f;

    final TouchImageView imageView;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private final long startTime;
    private final float startZoom;
    private final float targetZoom;
    private final float focusX;
    private final float focusY;
    private final boolean allowOvershoot;

    ZoomAnimator2(TouchImageView imageView, float targetZoom, float focusX, float focusY, boolean allowOvershoot) {
        this.imageView = imageView;
        TouchImageView.setState(imageView, TouchMode.ANIMATE_ZOOM);
        startTime = System.currentTimeMillis();
        startZoom = imageView.normalizedScale;
        this.targetZoom = targetZoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.allowOvershoot = allowOvershoot;
    }

    @Override
    public void run() {
        if (imageView.state != TouchMode.ANIMATE_ZOOM) {
            return;
        }
        float t = Math.min(1f, (System.currentTimeMillis() - startTime) / DURATION_MS);
        float zoom = startZoom + (targetZoom - startZoom) * interpolator.getInterpolation(t);
        imageView.scaleImage(zoom / imageView.normalizedScale, focusX, focusY, allowOvershoot);
        imageView.setImageMatrix(imageView.matrix);

        if (t < 1f) {
            imageView.postOnAnimation(this);
        } else {
            TouchImageView.setState(imageView, TouchMode.NONE);
        }
    }
}
