/*
 * Picasso Target that puts a loaded bitmap into an ImageView. On a failure it calls
 * ErrorDialogHelper.loadImage for the same url with Picasso's NO_CACHE network policy and true as
 * the last argument. A callback constructed with retry set to true ignores failures instead of
 * requesting the image again.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class ImageLoadCallback implements Target {
    final ImageView imageView;
    final boolean retry;
    final Context context;
    final String url;

    ImageLoadCallback(ImageView imageview, boolean flag, Context context1, String s){
        this.imageView = imageview;
        this.retry = flag;
        this.context = context1;
        this.url = s;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapFailed(Exception exception, Drawable drawable) {
        if(!retry){
            ErrorDialogHelper.loadImage(context, imageView, url, com.squareup.picasso.NetworkPolicy.NO_CACHE, true);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom source) {
        StringBuilder info = new StringBuilder();
        info.append("Picasso - onBitmapLoaded from ");
        info.append(source);
        imageView.setImageBitmap(bitmap);
    }
}
