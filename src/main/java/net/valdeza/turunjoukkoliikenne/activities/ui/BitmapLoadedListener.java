/*
 * Bitmap callback that redraws the whole products list whenever a QR code bitmap becomes ready.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.graphics.Bitmap;

import net.valdeza.turunjoukkoliikenne.utils.BitmapCallback;
import net.valdeza.turunjoukkoliikenne.views.QrCodeController;

class BitmapLoadedListener implements BitmapCallback {
    final ProductsAdapter adapter;

    BitmapLoadedListener(ProductsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBitmapReady(QrCodeController qrCodeController, Bitmap bitmap) {
        // Every row is refreshed, not just the one for this controller, because the controller
        // argument is not consulted.
        adapter.notifyDataSetChanged();
    }
}
