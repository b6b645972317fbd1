package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.graphics.Matrix;
import android.widget.OverScroller;

/**
 * Moves the image of a TouchImageView along a fling, one frame per run, within the pan limits.
 * scroller is set to null once the fling has finished or was stopped.
 */
class FlingRunnable implements Runnable {
    final TouchImageView imageView;
    FlingScroller scroller;
    private int currX;
    private int currY;

    FlingRunnable(TouchImageView imageView, int velocityX, int velocityY) {
        this.imageView = imageView;
        TouchImageView.setState(imageView, TouchMode.FLING);
        scroller = new FlingScroller(imageView.getContext());

        float[] values = new float[9];
        imageView.matrix.getValues(values);
        int startX = (int) values[Matrix.MTRANS_X];
        int startY = (int) values[Matrix.MTRANS_Y];
        int minX = startX;
        int maxX = startX;
        int minY = startY;
        int maxY = startY;
        // The image moves only along an axis on which it is larger than the view.
        if (imageView.getImageWidth() > imageView.viewWidth) {
            minX = imageView.viewWidth - (int) imageView.getImageWidth();
            maxX = 0;
        }
        if (imageView.getImageHeight() > imageView.viewHeight) {
            minY = imageView.viewHeight - (int) imageView.getImageHeight();
            maxY = 0;
        }
        scroller.overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        currX = startX;
        currY = startY;
    }

    /**
     * Stops the fling where it is.
     */
    void cancel() {
        if (scroller != null) {
            TouchImageView.setState(imageView, TouchMode.NONE);
            scroller.overScroller.forceFinished(true);
        }
    }

    @Override
    public void run() {
        if (scroller == null) {
            return;
        }
        OverScroller overScroller = scroller.overScroller;
        if (!overScroller.computeScrollOffset()) {
            scroller = null;
            if (imageView.state == TouchMode.FLING) {
                TouchImageView.setState(imageView, TouchMode.NONE);
            }
            return;
        }
        int newX = overScroller.getCurrX();
        int newY = overScroller.getCurrY();
        imageView.matrix.postTranslate(newX - currX, newY - currY);
        currX = newX;
        currY = newY;
        imageView.fixTrans();
        imageView.setImageMatrix(imageView.matrix);
        imageView.postOnAnimation(this);
    }
}
