package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.util.Pair;

import api.PaymentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Merchant logos by logo id. A logo is taken from memory, then from its file under the app's
 * files, and otherwise asked from the backend with a "consumergetfile" request; MerchantLogoCallback
 * stores the answer and updates the waiting views and listeners.
 */
public class MerchantLogoDownloader {
    /**
     * Guards every read and write of logoCache.
     */
    static final Object cacheLock = new Object();
    /**
     * Cached for a logo the backend has no data for: no bitmap, so callers draw their own icon.
     */
    static final Bitmap defaultLogo = null;
    private static MerchantLogoDownloader instance;

    final HashMap<String, Pair<Bitmap, Integer>> logoCache = new HashMap<>();
    final HashMap<String, LogoRequest> logoRequiredUpdates = new HashMap<>();
    private final Context context;

    private MerchantLogoDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MerchantLogoDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new MerchantLogoDownloader(context);
        }
        return instance;
    }

    static String getLogoDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "merchant_logos";
    }

    String getLogoPath(String logoId, Context context) {
        return getLogoDirectory(context) + File.separator + logoId + ".png";
    }

    /**
     * Returns the logo when it is known (version at least cacheInfo), else null. An unknown logo
     * is downloaded once; the view gets it and the listener is told when it arrives.
     */
    public synchronized Bitmap loadLogo(String logoId, ImageView imageView, int cacheInfo, DataChangeCallback listener) {
        if (logoId == null || logoId.isEmpty()) {
            return null;
        }
        synchronized (cacheLock) {
            Pair<Bitmap, Integer> cached = logoCache.get(logoId);
            if (cached != null && cached.second != null && cached.second >= cacheInfo) {
                return cached.first;
            }
        }
        File file = new File(getLogoPath(logoId, context));
        if (file.exists() && file.length() > 0) {
            Bitmap logo = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (logo != null) {
                synchronized (cacheLock) {
                    logoCache.put(logoId, new Pair<>(logo, cacheInfo));
                }
                return logo;
            }
        }
        LogoRequest request = logoRequiredUpdates.get(logoId);
        boolean send = request == null;
        if (send) {
            request = new LogoRequest(cacheInfo);
            logoRequiredUpdates.put(logoId, request);
        }
        if (imageView != null && !request.imageViews.contains(imageView)) {
            request.imageViews.add(imageView);
        }
        if (listener != null && !request.listeners.contains(listener)) {
            request.listeners.add(listener);
        }
        if (send) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(logoId);
            PaymentManager.getInstance().getConsumerFiles(new MerchantLogoCallback(this, context), ids, "force_cache");
        }
        return null;
    }

    /**
     * Same as loadLogo.
     */
    public Bitmap getLogo(String logoId, ImageView imageView, int cacheInfo, DataChangeCallback listener) {
        return loadLogo(logoId, imageView, cacheInfo, listener);
    }
}
