/*
 * Bridges the scanner view's callback to the capture screen, passing along the activity given at
 * construction and the decoded text.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Hands each decoded code of the scanner view to CaptureActivity's validation.
 */
class CaptureBarcodeCallback implements BarcodeCallback {
    final CaptureActivity activity;

    CaptureBarcodeCallback(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Results without text are dropped, so validation never receives null.
        if (result != null && result.getText() != null) {
            CaptureActivity.validateCode(activity, result.getText());
        }
    }
}
