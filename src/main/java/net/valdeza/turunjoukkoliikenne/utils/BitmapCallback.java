package net.valdeza.turunjoukkoliikenne.utils;

import android.graphics.Bitmap;

import net.valdeza.turunjoukkoliikenne.views.QrCodeController;

/**
 * Told by BarcodeGenerator when a code bitmap was drawn into its view.
 */
public interface BitmapCallback {
    void onBitmapReady(QrCodeController view, Bitmap bitmap);
}
