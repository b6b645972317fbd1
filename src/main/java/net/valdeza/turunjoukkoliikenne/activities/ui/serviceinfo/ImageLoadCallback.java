/*
 * Picasso target that fills one ImageView: a placeholder while loading, the bitmap once loaded,
 * and on failure the view is hidden instead of showing an error image.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.payiq.tickets.R;

class ImageLoadCallback implements com.squareup.picasso.Target {
    final ImageView imageView;

    /**
     * The holder argument is not stored; only the image view is used.
     */
    ImageLoadCallback(SelectionHolder holder, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        imageView.setImageResource(R.drawable.productplaceholder);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        // GONE also frees the view's space in the layout.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        final String loadedFrom = "Picasso - onBitmapLoaded from ";
        String str = loadedFrom + from;

        imageView.setImageBitmap(bitmap);
    }
}
