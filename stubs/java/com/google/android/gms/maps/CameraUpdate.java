// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera change made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    static final int TARGET = 0;
    static final int TARGET_ZOOM = 1;
    static final int BOUNDS = 2;

    final int kind;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    /** For BOUNDS: the area's size in pixels, or 0 for the map view's size. */
    final int width;
    final int height;
    final int padding;

    CameraUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public String toString() {
        switch (kind) {
            case TARGET:
                return "CameraUpdate{target=" + target + "}";
            case TARGET_ZOOM:
                return "CameraUpdate{target=" + target + ", zoom=" + zoom + "}";
            default:
                return "CameraUpdate{bounds=" + bounds + ", size=" + width + "x" + height
                        + ", padding=" + padding + "}";
        }
    }
}
