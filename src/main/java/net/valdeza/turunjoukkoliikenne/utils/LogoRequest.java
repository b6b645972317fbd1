package net.valdeza.turunjoukkoliikenne.utils;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One pending merchant logo download: the logo version asked for, and the image views and
 * listeners waiting for it.
 */
class LogoRequest {
    final Integer cacheInfo;
    final ArrayList<ImageView> imageViews = new ArrayList<>();
    final ArrayList<DataChangeCallback> listeners = new ArrayList<>();

    LogoRequest(int cacheInfo) {
        this.cacheInfo = cacheInfo;
    }
}
