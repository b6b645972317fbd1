package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.h;
import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores the position it receives and does not keep the callback argument.
 */
class EmptyMapClickListener implements h {
   EmptyMapClickListener(MapReadyCallback callback) {
   }

   @Override
   public void m(LatLng position) {
   }
}
