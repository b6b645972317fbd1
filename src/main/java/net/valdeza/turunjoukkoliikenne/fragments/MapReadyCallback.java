package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.i;
import com.google.android.gms.maps.m;
import com.google.android.gms.maps.u;

/**
 * Stores the map on the fragment first, because the calls that follow go through
 * fragment.googleMap. It then replays the current addresses and fits the map bounds.
 */
class MapReadyCallback implements m {
   final TravelOrderConfirmFragment fragment;

   MapReadyCallback(TravelOrderConfirmFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void a(i map) {
      this.fragment.googleMap = map;
      this.fragment.googleMap.j(10.0F);
      this.fragment.googleMap.i(16.0F);
      u uiSettings = map.e();
      uiSettings.b(false);
      uiSettings.e(true);
      uiSettings.d(true);
      uiSettings.c(false);
      this.fragment.fitPending = true;
      this.fragment.googleMap.o(new EmptyMapClickListener(this));
      this.fragment.googleMap.p(0, 150, 0, 0);
      this.fragment.onAddressesSet(this.fragment.fromAddress, this.fragment.toAddress);
      this.fragment.fitMapBounds(false);
   }
}
