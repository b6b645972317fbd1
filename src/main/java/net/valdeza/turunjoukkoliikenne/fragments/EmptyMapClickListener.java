/*
 * Map click listener that ignores every tap; the callback passed to the constructor is not kept.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class EmptyMapClickListener implements GoogleMap.OnMapClickListener {
   EmptyMapClickListener(MapReadyCallback callback) {
   }

   @Override
   public void onMapClick(LatLng position) {
   }
}
