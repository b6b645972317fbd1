// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A latitude/longitude rectangle used as a search bias. */
public final class RectangularBounds implements LocationBias {
    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        new LatLngBounds(southwest, northeast); // same argument checks
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }
}
