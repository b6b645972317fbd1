/*
 * Redraws the given ListAdapter once a QR code bitmap is ready, ignoring which controller produced
 * it and the bitmap itself.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.graphics.Bitmap;

import net.valdeza.turunjoukkoliikenne.utils.BitmapCallback;
import net.valdeza.turunjoukkoliikenne.views.QrCodeController;

class ImageLoadedListener implements BitmapCallback {
    final ListAdapter adapter;

    ImageLoadedListener(ListAdapter listAdapter) {
        this.adapter = listAdapter;
    }

    @Override
    public void onBitmapReady(QrCodeController qrCodeController, Bitmap bitmap) {
        this.adapter.notifyDataSetChanged();
    }
}
