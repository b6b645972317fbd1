package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.h;
import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores the LatLng it receives and keeps no reference to its constructor argument.
 */
class CameraMoveListener implements h {
    @Override
    public void m(LatLng latLng) {

    }

    CameraMoveListener(MapReadyListener mapReadyListener) {
    }
}
