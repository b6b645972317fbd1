/*
 * Picasso target that feeds one ImageView. It shows the product placeholder while loading, hides
 * the view when the load fails, and sets the bitmap once it arrives.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.payiq.tickets.R;

class ImageLoadCallback2 implements com.squareup.picasso.Target {

    final ImageView imageView;

    ImageLoadCallback2(ImageZoomActivity activity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageResource(R.drawable.productplaceholder);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        this.imageView.setVisibility(View.GONE);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        String message = "Picasso - onBitmapLoaded from " + from;
        imageView.setImageBitmap(bitmap);
        // The exact-class check means only a plain TouchImageView, not a subclass, gets the
        // initial zoom of 2. Any other ImageView keeps its own scale.
        if (!imageView.getClass().equals(TouchImageView.class)) {
            return;
        }
        ((TouchImageView) imageView).setZoom(2);
    }
}
