// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps.model;

/** Makes marker images. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker pin in the given hue, 0 (inclusive) to 360 (exclusive). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue);
    }
}
