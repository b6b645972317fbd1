// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps.model;

/** A marker image. The stand-in only remembers the hue it was made with; nothing is drawn. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
