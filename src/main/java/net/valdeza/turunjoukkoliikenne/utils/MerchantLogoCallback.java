/*
 * Handles the result of a merchant logo request. Each requested shop id is paired by position with
 * a returned file, and the bytes are written to that shop's logo path. The decoded bitmap is
 * cached under MerchantLogoDownloader's cacheLock, and the views and listeners waiting in the
 * shop's pending LogoRequest are updated. Missing data caches the default logo instead.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import api.callback.ResultCallback;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MerchantLogoCallback implements ResultCallback {
    final MerchantLogoDownloader owner;
    private Context context;

    MerchantLogoCallback(MerchantLogoDownloader mld, Context ctx) {
        owner = mld;
        context = ctx;
    }

    @Override
    public boolean onResult(PurchaseResult r) {
        List ids = (List) r.getRequest().getParameter("id");
        List<ConsumerFile> files = (List<ConsumerFile>)r.getFiles();

        File dir = new File(MerchantLogoDownloader.getLogoDirectory(context));
        // Without the logo directory no file can be written, so the whole result is dropped and
        // reported as handled.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w("MerchantLogoDownloader", "onComplete(): can't create directory " + MerchantLogoDownloader.getLogoDirectory(context));
                return true; // Can't do anything since there is no directory to file into
            }
        }
        // Bounded by both lists: with ids a, b and c and two files, only a and b are handled.
        for (int i = 0; i < ids.size() && files.size() > i; i++) {
            ConsumerFile file = files.get(i);
            String shopid = ids.get(i).toString();
            String path = owner.getLogoPath(shopid, context);
            File file_logo = new File(path);

            if (!file_logo.exists()) {
                try {
                    if (!file_logo.createNewFile()) {
                        Log.w("MerchantLogoDownloader", "onComplete(): can't create file " + path);
                    }
                } catch (IOException ex) {
                    Log.w("MerchantLogoDownloader", "onComplete(): can't create file " + path);
                }
            }

            try {
                if (!owner.logoRequiredUpdates.containsKey(shopid)) {
                    Log.w("MerchantLogoDownloader", "onComplete(): mLogoRequiredUpdates doesn't contain value for shop " + shopid);
                } else {
                    LogoRequest value = owner.logoRequiredUpdates.get(shopid);
                    // The pending entry is removed before decoding, so a shop whose data fails to
                    // decode is no longer listed in logoRequiredUpdates.
                    owner.logoRequiredUpdates.remove(shopid);

                    byte[] content = file.getData();
                    // May be null you should handle this case.
                    if (content != null) {

                        Bitmap logo = BitmapFactory.decodeByteArray(content, 0, content.length);
                        // An undecodable or empty bitmap caches nothing and writes no file, and
                        // its views and listeners are not notified.
                        if (logo != null && logo.getByteCount() > 0) {

                            synchronized (MerchantLogoDownloader.cacheLock) {
                                // The cache stores the bitmap paired with the request's cacheInfo.
                                owner.logoCache.put(shopid, new Pair(logo, value.cacheInfo));
                            }
                            // The raw downloaded bytes, not the decoded bitmap, are written, so
                            // the file keeps the original image encoding.
                            FileOutputStream dataout = new FileOutputStream(path);
                            try {
                                dataout.write(content);
                                dataout.flush();
                            } finally {
                                dataout.close();
                            }

                            if (value.imageViews != null) {
                                for (ImageView v : (ArrayList<ImageView>) value.imageViews) {
                                    if (content.length > 0) {
                                        v.setImageBitmap(logo);
                                    }
                                }
                            }
                            for (DataChangeCallback cb : (ArrayList<DataChangeCallback>) value.listeners) {
                               cb.onDataChanged();
                            }
                            if (value.imageViews != null) {
                                // Empties the request's view list once each view has been given
                                // the new logo.
                                value.imageViews.clear();
                            }
                        }
                    } else {
                        synchronized (MerchantLogoDownloader.cacheLock) {
                            // A null file payload caches the default logo with the same cacheInfo,
                            // but it writes no file and updates no views.
                            owner.logoCache.put(shopid, new Pair(MerchantLogoDownloader.defaultLogo, value.cacheInfo));
                        }
                    }
                }
            } catch (IOException e) {
                Log.w("MerchantLogoDownloader", "onComplete(): can't write to " + path);
            }
        }

        return true;
    }

    @Override
    public boolean onError(PurchaseResult r) {
        Log.w("MerchantLogoDownloader", "onError(): " + r.getError());
        // Returns true only when the error code is 1, after logging the error.
        return r.getErrorCode() == 1;
    }
}
