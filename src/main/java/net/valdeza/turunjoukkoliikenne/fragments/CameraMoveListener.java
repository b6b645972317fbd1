/*
 * Map click listener whose click callback does nothing; the map-ready listener passed to its
 * constructor is not kept.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class CameraMoveListener implements GoogleMap.OnMapClickListener {
    @Override
    public void onMapClick(LatLng latLng) {

    }

    CameraMoveListener(MapReadyListener mapReadyListener) {
    }
}
