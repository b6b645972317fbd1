/*
 * Scales a barcode bitmap by a whole-number factor and shows it, fading it in while an optional
 * companion view fades out. The mode set by setMode decides how fitAndShow picks the factor: mode
 * 2 fits a one-dimensional code to the view height, and other values fit a square code to a fixed
 * size. showScaled keeps the newest scaled bitmap and recycles the one before it.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.payiq.tickets.R;

public class QrCodeController {

    private ImageView imageView;
    private View companionView;
    private ViewGroup parent;
    private Context context;

    private Bitmap sourceBitmap, scaledBitmap = null;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private int mode = 1;

    /**
     * Returns false when the fit size is zero or less, as in mode 2 before the image view has been
     * measured, and the code is still shown at factor 1.
     */
    public boolean fitAndShow(Bitmap targetCode) {
        int fitWidth = 0, fitHeight = 0;
        boolean detectedSize = true;

        if (mode == 2) { // one-dimensional
            fitHeight = imageView.getMeasuredHeight();

            int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_max_height);
            fitHeight = fitHeight > maxHeight ? maxHeight : fitHeight;

            int targetHeight = targetCode.getHeight();

            // Integer division rounds down, so a 40-pixel-high code in 130 pixels gives factor 3
            // (120 pixels), and a code taller than the space gives 0.
            int scaleFactor = (targetHeight > 0 && fitHeight > 0) ? (fitHeight / targetHeight) : 1;

            // A factor of 0 falls back to fixed sizes, centred in a RelativeLayout parent.
            if (scaleFactor < 1) { // Calculation error or really small screen...
                scaleFactor = 1;
                Log.e("QrCodeView", "Barcode does not fit on the screen!, forcing basic dimensions!");
                if (mode == 2) {
                    int width = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_width);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.one_dimensional_barcode_height);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    imageView.setLayoutParams(lp);
                }
            }

            showScaled(targetCode, scaleFactor);

            if (fitHeight <= 0) {
                detectedSize = false;
            }
        } else { // Two-dimensional, similar.
            fitWidth = context.getResources().getDimensionPixelSize(R.dimen.qr_code_image_size);

            int targetWidth = targetCode.getWidth();

            int scaleFactor = 1;

            // Adds one width per step until it reaches the set size, so it can overshoot: width 25
            // with size 210 gives factor 9 (225 pixels).
            while (fitWidth > targetWidth) {
                scaleFactor++;
                targetWidth += targetCode.getWidth();
            }

            showScaled(targetCode, scaleFactor);
            if (fitWidth <= 0) {
                detectedSize = false;
            }
        }
        parent.invalidate();

        return detectedSize;
    }

    public QrCodeController(Context context, ImageView imageView, ViewGroup parent, View companionView) {
        this.context = context;
        this.imageView = imageView;
        this.parent = parent;
        this.companionView = companionView;

        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    public void showScaled(Bitmap original, int factor) {
        if (factor < 1) {
            factor = 1;
        }
        // Filtering is turned off here and on the drawable so that enlarged pixels keep hard
        // edges.
        Bitmap scaled = Bitmap.createScaledBitmap(original, original.getWidth() * factor, original.getHeight() * factor, false);
        imageView.setImageBitmap(scaled);
        imageView.getDrawable().setFilterBitmap(false);
        // The old bitmap is recycled only after the view holds the new one.
        Bitmap recycle = scaledBitmap;
        sourceBitmap = original;
        scaledBitmap = scaled;
        if (recycle != null) {
            recycle.recycle();
        }
    }

    public void setMode(int mode) {
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.qr_code_image_size);
        this.mode = mode;
        parent.invalidate();
    }

    /**
     * Either way the image ends visible and the companion gone, and the flag only picks between
     * starting the fades and clearing them.
     */
    public void setImageShown(boolean shown) {

        if (shown) {
            imageView.startAnimation(fadeInAnimation);
            if (companionView != null) {
                companionView.startAnimation(fadeOutAnimation);
            }
        } else {
            imageView.clearAnimation();
            if (companionView != null) {
                companionView.clearAnimation();
            }
        }

        imageView.setVisibility(View.VISIBLE);
        if (companionView != null) {
            companionView.setVisibility(View.GONE);
        }

    }
}
