/*
 * Finishes setting up a Google map for a TravelOrderToFragment once the map is ready. It stores
 * the map on the host, limits zoom to 8–16, sends camera move, start and idle events to the host's
 * marker callback, and sets the UI controls. It then marks the map ready and applies any bounds,
 * route and addresses the host saved before the map existed. The map is fitted to its bounds last.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

class MapReadyCallback2 implements OnMapReadyCallback {
    final TravelOrderToFragment host;

    MapReadyCallback2(TravelOrderToFragment mFrag) {
        this.host = mFrag;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.host.googleMap = googleMap;
        this.host.googleMap.setMinZoomPreference(8f);
        this.host.googleMap.setMaxZoomPreference(16f);
        this.host.googleMap.setOnCameraMoveListener(this.host.markerCallback);
        this.host.googleMap.setOnCameraIdleListener(this.host.markerCallback);
        this.host.googleMap.setOnCameraMoveStartedListener(this.host.markerCallback);
        UiSettings mapsSettings = googleMap.getUiSettings();
        mapsSettings.setCompassEnabled(false);
        mapsSettings.setZoomGesturesEnabled(true);
        mapsSettings.setZoomControlsEnabled(true);
        mapsSettings.setMapToolbarEnabled(false);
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
