/*
 * Bridges the asynchronous map load and the fragment: until this runs the fragment only stores
 * bounds and the chosen place, and here it marks the map ready and replays them onto the map.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

/**
 * Map setup for TravelOrderFromFragment. Stores the map, lets the location tracker follow the
 * camera, and then applies the bounds, the area and the start place stored before the map existed.
 */
class FromMapReadyCallback implements OnMapReadyCallback {
    final TravelOrderFromFragment fragment;

    FromMapReadyCallback(TravelOrderFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.fragment.googleMap = googleMap;
        // Zoom is limited to levels 8 through 16, whatever zoom later camera moves ask for.
        googleMap.setMinZoomPreference(8f);
        googleMap.setMaxZoomPreference(16f);
        googleMap.setOnCameraMoveListener(this.fragment.userLocationTracker);
        googleMap.setOnCameraIdleListener(this.fragment.userLocationTracker);
        googleMap.setOnCameraMoveStartedListener(this.fragment.userLocationTracker);
        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setMapToolbarEnabled(false);
        // Set before the stored values are replayed, so the calls below run with the map already
        // marked ready.
        this.fragment.mapReady = true;
        if (this.fragment.bounds != null) {
            this.fragment.setBounds(this.fragment.bounds);
        }
        if (this.fragment.boundsJson != null) {
            this.fragment.applyBoundsJson(this.fragment.boundsJson);
        }
        // The place is replayed only when the user's location is also known; otherwise only the
        // camera move below runs.
        if (this.fragment.selectedAddress != null && this.fragment.userLocation != null) {
            this.fragment.setAddresses(this.fragment.selectedAddress, null);
        }
        this.fragment.moveCamera(false);
    }
}
