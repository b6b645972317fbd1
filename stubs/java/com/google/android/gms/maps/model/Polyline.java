// A plain stand-in for the Google Maps API (play-services-maps), which needs Google Play services
// that this build runs without. Only the members the app uses are here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line drawn on a GoogleMap: the points and colour of the options it was made from. */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
