package net.valdeza.turunjoukkoliikenne.utils.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * The scanner view of the capture screen. This build has no camera, so the view is a plain area:
 * a decoded code is handed in with {@link #onCodeDecoded(String)}, or decoded from an image with
 * ZXing's reader by {@link #decodeImage(Bitmap)}. As with a camera scanner, decodeSingle arms one
 * callback for one code, and nothing is delivered while the view is paused or stopped.
 */
public class iQBarcodeView extends FrameLayout {
    private BarcodeCallback callback;
    private boolean running = false;

    public iQBarcodeView(Context context) {
        super(context);
    }

    public iQBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void stopDecoding() {
        callback = null;
    }

    /**
     * Delivers a decoded code to the armed callback. Returns false when no scan is armed or the
     * view is paused.
     */
    public boolean onCodeDecoded(String text) {
        return deliver(new Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE));
    }

    /**
     * Decodes a code from the image and delivers it. Returns false when the image holds no code or
     * no scan is armed.
     */
    public boolean decodeImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return deliver(result);
        } catch (NotFoundException e) {
            return false;
        }
    }

    private boolean deliver(Result result) {
        BarcodeCallback armed = callback;
        if (armed == null || !running) {
            return false;
        }
        // decodeSingle: one code per armed callback.
        callback = null;
        armed.barcodeResult(new BarcodeResult(result, null));
        return true;
    }
}
