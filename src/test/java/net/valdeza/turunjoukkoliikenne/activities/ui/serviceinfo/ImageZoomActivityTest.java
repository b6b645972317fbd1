/*
 * Checks that the zoom activity's image view doubles its zoom on a double tap. A 200x100 bitmap in
 * a 400x200 layout fits at zoom 1, and two quick taps then bring it to zoom 2.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import net.payiq.tickets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {

    /**
     * One tap at (50, 50): a down and an up 20 ms apart, with no meta state.
     */
    private static void tap(TouchImageView view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void doubleTapOnTheImageTogglesTheZoom() {
        ImageZoomActivity activity = Robolectric.buildActivity(ImageZoomActivity.class).setup().get();
        TouchImageView image = activity.findViewById(R.id.imageView);
        assertSame(activity.imageView, image);
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 400, 200);
        assertEquals(1f, image.getCurrentZoom(), 0.001f);

        long now = SystemClock.uptimeMillis();
        tap(image, now);
        // The second tap starts 120 ms after the first, well inside the usual double-tap timeout
        // of a GestureDetector.
        tap(image, now + 120);
        assertEquals(2f, image.getCurrentZoom(), 0.001f);
    }
}
