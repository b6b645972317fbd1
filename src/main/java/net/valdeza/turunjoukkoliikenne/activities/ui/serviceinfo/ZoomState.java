/*
 * Mutable record of a zoom level, its focus point and a scale type for a TouchImageView; only
 * these four values are stored.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.widget.ImageView;

class ZoomState {
    float focusX;
    float focusY;
    float zoomLevel;
    ImageView.ScaleType scaleType;

    ZoomState(TouchImageView imageView, float focusX, float focusY, float zoomLevel, ImageView.ScaleType scaleType) {
        this.focusX = focusX;
        this.focusY = focusY;
        this.zoomLevel = zoomLevel;
        this.scaleType = scaleType;
    }
}
