package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import com.google.android.gms.maps.model.LatLng;

/**
 * onMapClick has an empty body, so calls to it do nothing. The host argument is not kept.
 */
class EmptyMapClickListener implements com.google.android.gms.maps.GoogleMap.OnMapClickListener {
    EmptyMapClickListener(MapReadyListener host) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
