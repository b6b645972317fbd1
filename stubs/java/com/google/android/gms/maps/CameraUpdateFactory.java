// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the camera's target to latLng and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(CameraUpdate.TARGET, latLng, 0f, null, 0, 0, 0);
    }

    /** Moves the camera's target to latLng at the given zoom. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.TARGET_ZOOM, latLng, zoom, null, 0, 0, 0);
    }

    /** Fits bounds into the map view, leaving padding pixels free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.BOUNDS, null, 0f, bounds, 0, 0, padding);
    }

    /** Fits bounds into a width x height pixel area, leaving padding pixels free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(CameraUpdate.BOUNDS, null, 0f, bounds, width, height, padding);
    }
}
