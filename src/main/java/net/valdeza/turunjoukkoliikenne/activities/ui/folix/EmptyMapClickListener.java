package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import com.google.android.gms.maps.model.LatLng;

/**
 * m has an empty body, so calls to it do nothing. The host argument is not kept.
 */
class EmptyMapClickListener implements com.google.android.gms.maps.h {
    EmptyMapClickListener(MapHost host) {
    }

    @Override
    public void m(LatLng latLng) {
    }
}
