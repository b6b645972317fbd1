/*
 * Sets up the confirm fragment's map once it is ready: stores it, limits zoom to levels 10 to 16,
 * turns off compass and toolbar while keeping zoom gestures and buttons, and ignores map taps. It
 * then places both addresses and fits the camera to them.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

class MapReadyCallback implements OnMapReadyCallback {
   final TravelOrderConfirmFragment fragment;

   MapReadyCallback(TravelOrderConfirmFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onMapReady(GoogleMap map) {
      this.fragment.googleMap = map;
      this.fragment.googleMap.setMinZoomPreference(10.0F);
      this.fragment.googleMap.setMaxZoomPreference(16.0F);
      UiSettings uiSettings = map.getUiSettings();
      uiSettings.setCompassEnabled(false);
      uiSettings.setZoomGesturesEnabled(true);
      uiSettings.setZoomControlsEnabled(true);
      uiSettings.setMapToolbarEnabled(false);
      // fitPending is raised before setAddresses and fitMapBounds run, so both see the fit as
      // pending.
      this.fragment.fitPending = true;
      this.fragment.googleMap.setOnMapClickListener(new EmptyMapClickListener(this));
      // The 150 px top padding is set before the addresses are placed and the bounds fitted, so
      // the camera fit leaves that strip free.
      this.fragment.googleMap.setPadding(0, 150, 0, 0);
      this.fragment.setAddresses(this.fragment.fromAddress, this.fragment.toAddress);
      this.fragment.fitMapBounds(false);
   }
}
