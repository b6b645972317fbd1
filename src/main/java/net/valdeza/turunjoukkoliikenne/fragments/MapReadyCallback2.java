package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.i;
import com.google.android.gms.maps.m;
import com.google.android.gms.maps.u;

/**
 * Map setup for TravelOrderToFragment. Stores the map, wires markerCallback, and applies state the
 * host saved before the map existed.
 */
class MapReadyCallback2 implements m {
    final TravelOrderToFragment host;

    MapReadyCallback2(TravelOrderToFragment mFrag) {
        this.host = mFrag;
    }

    @Override
    public void a(i googleMap) {
        this.host.googleMap = googleMap;
        this.host.googleMap.j(8f);
        this.host.googleMap.i(16f);
        this.host.googleMap.l(this.host.markerCallback);
        this.host.googleMap.k(this.host.markerCallback);
        this.host.googleMap.m(this.host.markerCallback);
        u mapsSettings = googleMap.e();
        mapsSettings.b(false);
        mapsSettings.e(true);
        mapsSettings.d(true);
        mapsSettings.c(false);
        // Set before the replays. Bounds and route are applied only if already stored, addresses
        // are always passed, null or not, and fitting comes last.
        this.host.mapReady = true;
        if(this.host.bounds != null) {
            this.host.setBounds(this.host.bounds);
        }
        if(this.host.routeJson != null) {
            this.host.setRoute(this.host.routeJson);
        }
        this.host.setAddresses(this.host.fromAddress, this.host.toAddress);

        this.host.fitMapToBounds(false, false);
    }
}
