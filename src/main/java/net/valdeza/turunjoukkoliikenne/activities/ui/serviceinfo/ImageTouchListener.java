/*
 * Handles one-finger drags on a TouchImageView. Each event first goes to the view's scale and
 * gesture detectors. While the state is NONE, DRAG or FLING, a down records the point, stops any
 * fling and enters DRAG; moves translate the matrix by the finger's delta; and an up returns to
 * NONE. The matrix is then applied, and the user touch listener and changeCallback are told. Once
 * an image is set, every event is reported as handled.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {

    final TouchImageView imageView;
    /**
     * Finger position at the previous handled event; drag deltas are measured from it.
     */
    private PointF last;
    ImageTouchListener(TouchImageView imageView, ZoomConfig config) {
        this.imageView = imageView;
        last = new PointF();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no drawable there is nothing to move. The state resets and the event is left
        // unhandled, so neither the detectors nor the callbacks see it.
        if (imageView.getDrawable() == null) {
            TouchImageView.setState(imageView, TouchMode.NONE);
            return false;
        }
        // The detectors run before the state check, so a pinch that calls onScaleBegin has already
        // set ZOOM and keeps the drag code below from acting on it.
        imageView.scaleDetector.onTouchEvent(event);
        imageView.gestureDetector.onTouchEvent(event);
        final PointF curr = new PointF(event.getX(), event.getY());
        if (imageView.state == TouchMode.NONE || imageView.state == TouchMode.DRAG || imageView.state == TouchMode.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(curr);
                    // A new touch stops a running fling: its scroller is forced to finish and the
                    // fling's view goes back to NONE before DRAG is entered.
                    if(imageView.fling != null && imageView.fling.scroller != null) {
                        TouchImageView.setState(imageView.fling.imageView, TouchMode.NONE);
                        imageView.fling.scroller.overScroller.forceFinished(true);
                    }
                    TouchImageView.setState(imageView, TouchMode.DRAG);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (imageView.state == TouchMode.DRAG) {
                        // Example: last at (100, 200) and curr at (130, 190) give a delta of (30,
                        // -10). If the image is no wider than the view, only the -10 is applied.
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;
                        // No drag along an axis on which the image fits inside the view.
                        float fixTransX = imageView.getImageWidth() <= imageView.viewWidth ? 0 : deltaX;
                        float fixTransY = imageView.getImageHeight() <= imageView.viewHeight ? 0 : deltaY;
                        imageView.matrix.postTranslate(fixTransX, fixTransY);
                        imageView.fixTrans();
                        // last advances only while dragging, so the next move measures from this
                        // point.
                        last.set(curr.x, curr.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    TouchImageView.setState(imageView, TouchMode.NONE);
                    break;
            }
        }

        // This runs in every state, including ZOOM and ANIMATE_ZOOM where the switch above is
        // skipped.
        imageView.setImageMatrix(imageView.matrix);

        // User-defined OnTouchListener
        if(imageView.userTouchListener != null) {
            imageView.userTouchListener.onTouch(v, event);
        }
        // Notify that the image was dragged by the user.
        if(imageView.changeCallback != null) {
            imageView.changeCallback.onRefresh();
        }

        // indicate event was handled
        return true;
    }

}
