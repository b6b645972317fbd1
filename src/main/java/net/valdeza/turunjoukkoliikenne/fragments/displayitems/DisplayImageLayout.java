package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;

import org.json.JSONObject;

/**
 * An "image" display item: the image whose id is the item's "value", fetched through the merchant
 * logo downloader; empty until the image is known.
 */
public class DisplayImageLayout extends LinearLayout implements DisplayItem {
    private JSONObject item = new JSONObject();
    private MerchantLogoDownloader logoDownloader;
    private DataChangeCallback imageListener;
    private ImageView imageView;

    public DisplayImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindImage(JSONObject item, MerchantLogoDownloader logoDownloader, DataChangeCallback imageListener) {
        this.item = item != null ? item : new JSONObject();
        this.logoDownloader = logoDownloader;
        this.imageListener = imageListener;
        refresh();
    }

    @Override
    public void refresh() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        Bitmap image = null;
        String imageId = item.optString("value", "");
        if (!imageId.isEmpty() && logoDownloader != null) {
            image = logoDownloader.loadLogo(imageId, imageView, 0, imageListener);
        }
        // Without a bitmap the view stays empty (no height); a downloaded image is set on it.
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
