package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose whole drawing is scaled by pinching (see PinchZoomListener) and moved by
 * dragging (see ScrollGestureListener). The scroll position is kept within rect when drawn.
 */
public class TouchScaleImageView extends AppCompatImageView {
    float scale = 1f;
    // View size at scale 1.
    int viewWidth;
    int viewHeight;
    // right and bottom are the unscaled width and height hidden at the current scale, so the
    // scroll position runs from 0 to them.
    final Rect rect = new Rect();
    // A pinch focus inside this area is used. It covers the whole view.
    final RectF touchArea = new RectF();
    boolean isScaling;
    // Offset of the drawing in unscaled pixels.
    final Point scrollPosition = new Point();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this, null));
        gestureDetector = new GestureDetector(context, new ScrollGestureListener(this, null));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        touchArea.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // No scrolling while a pinch is in progress.
        if (!isScaling) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Below scale 1 the hidden size is negative, so the range then runs from it up to 0.
        scrollPosition.x = clamp(scrollPosition.x, rect.right);
        scrollPosition.y = clamp(scrollPosition.y, rect.bottom);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-scrollPosition.x, -scrollPosition.y);
        super.onDraw(canvas);
        canvas.restore();
    }

    private static int clamp(int value, int limit) {
        return Math.max(Math.min(0, limit), Math.min(value, Math.max(0, limit)));
    }
}
