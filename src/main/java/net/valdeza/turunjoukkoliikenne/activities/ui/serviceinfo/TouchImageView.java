package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that pans, pinch-zooms and flings its image through the image matrix. At a zoom
 * of 1 the whole image fits the view, centred. Panning stops at the image edges, and an image
 * narrower or lower than the view stays centred on that axis. A zoom set before the image is laid
 * out is applied once it is.
 */
public class TouchImageView extends AppCompatImageView {
    // How far a pinch may go past minScale and maxScale before it is animated back on release.
    private static final float OVERSHOOT = 1.25f;

    TouchMode state = TouchMode.NONE;
    Matrix matrix;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    FlingRunnable fling;
    int viewWidth;
    int viewHeight;
    // Zoom relative to the fitted image, so 1 shows the whole image.
    float normalizedScale = 1f;
    // Always equal to normalizedScale.
    float currentZoom = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    OnTouchListener userTouchListener;
    RefreshCallback changeCallback;

    private final float[] values = new float[9];
    // Size of the image at zoom 1, and the drawable and view sizes it was fitted for.
    private float fitWidth;
    private float fitHeight;
    private int fittedDrawableWidth;
    private int fittedDrawableHeight;
    private int fittedViewWidth;
    private int fittedViewHeight;
    private ZoomState pendingZoom;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener(this, null));
        gestureDetector = new GestureDetector(context, new ImageGestureListener(this));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        super.setOnTouchListener(new ImageTouchListener(this, null));
    }

    static void setState(TouchImageView view, TouchMode mode) {
        view.state = mode;
    }

    /**
     * Same as setState.
     */
    static void setTouchMode(TouchImageView view, TouchMode mode) {
        setState(view, mode);
    }

    /**
     * The listener gets every touch event after the view has handled it, while an image is set.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener l) {
        gestureDetector.setOnDoubleTapListener(l);
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    /**
     * Zooms to scale, clamped to minScale..maxScale, about the centre of the image.
     */
    public void setZoom(float scale) {
        setZoom(scale, 0.5f, 0.5f);
    }

    /**
     * Zooms to scale, clamped to minScale..maxScale, and centres the view on the image point
     * (focusX, focusY), given as fractions of the image width and height, as far as the pan
     * limits allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        if (!isFitted()) {
            pendingZoom = new ZoomState(this, focusX, focusY, scale, getScaleType());
            return;
        }
        pendingZoom = null;
        scaleImage(scale / normalizedScale, viewWidth / 2f, viewHeight / 2f, false);
        matrix.getValues(values);
        float transX = viewWidth / 2f - focusX * getImageWidth();
        float transY = viewHeight / 2f - focusY * getImageHeight();
        matrix.postTranslate(transX - values[Matrix.MTRANS_X], transY - values[Matrix.MTRANS_Y]);
        fixTrans();
        setImageMatrix(matrix);
    }

    /**
     * The image point at the centre of the view, as fractions of the image width and height.
     * Example: (0.5, 0.5) while the whole image is shown.
     */
    public PointF getScrollPosition() {
        if (!isFitted()) {
            return new PointF(0.5f, 0.5f);
        }
        matrix.getValues(values);
        float x = (viewWidth / 2f - values[Matrix.MTRANS_X]) / getImageWidth();
        float y = (viewHeight / 2f - values[Matrix.MTRANS_Y]) / getImageHeight();
        return new PointF(x, y);
    }

    float getImageWidth() {
        return fitWidth * normalizedScale;
    }

    float getImageHeight() {
        return fitHeight * normalizedScale;
    }

    /**
     * Multiplies the zoom by deltaScale about the view point (focusX, focusY). The result is
     * clamped to minScale..maxScale, or with allowOvershoot to a quarter beyond either end.
     * The caller applies the matrix.
     */
    void scaleImage(float deltaScale, float focusX, float focusY, boolean allowOvershoot) {
        float lowerScale = allowOvershoot ? minScale / OVERSHOOT : minScale;
        float upperScale = allowOvershoot ? maxScale * OVERSHOOT : maxScale;
        float origScale = normalizedScale;
        normalizedScale *= deltaScale;
        if (normalizedScale > upperScale) {
            normalizedScale = upperScale;
        } else if (normalizedScale < lowerScale) {
            normalizedScale = lowerScale;
        }
        currentZoom = normalizedScale;
        float appliedDelta = normalizedScale / origScale;
        matrix.postScale(appliedDelta, appliedDelta, focusX, focusY);
        fixTrans();
    }

    /**
     * Moves the image back inside the pan limits: on an axis where the image is larger than the
     * view no gap may show at either edge, and on any other axis the image is centred. The caller
     * applies the matrix.
     */
    void fixTrans() {
        matrix.getValues(values);
        float fixX = getFixTrans(values[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float fixY = getFixTrans(values[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private static float getFixTrans(float trans, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - trans;
        }
        float minTrans = viewSize - imageSize;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        fitImageToView();
    }

    /**
     * Whether the matrix was fitted for the current drawable and view size.
     */
    private boolean isFitted() {
        Drawable drawable = getDrawable();
        return drawable != null
                && fitWidth > 0
                && drawable.getIntrinsicWidth() == fittedDrawableWidth
                && drawable.getIntrinsicHeight() == fittedDrawableHeight
                && viewWidth == fittedViewWidth
                && viewHeight == fittedViewHeight;
    }

    /**
     * When the drawable or view size changed, scales the image to fit the view, centred, and
     * resets the zoom to 1. Then applies any zoom set while the image was not yet fitted.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || isFitted()) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as colours, are not scaled.
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        fitWidth = drawableWidth * scale;
        fitHeight = drawableHeight * scale;
        fittedDrawableWidth = drawableWidth;
        fittedDrawableHeight = drawableHeight;
        fittedViewWidth = viewWidth;
        fittedViewHeight = viewHeight;
        normalizedScale = 1f;
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);

        if (pendingZoom != null) {
            ZoomState zoom = pendingZoom;
            pendingZoom = null;
            setZoom(zoom.zoomLevel, zoom.focusX, zoom.focusY);
        }
    }
}
