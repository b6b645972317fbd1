package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

/**
 * Map setup for FolixToFragment. Stores the map, wires the camera listener and applies the bounds,
 * route and addresses the fragment stored before the map existed.
 */
class MapReadyListener implements OnMapReadyCallback {
    final FolixToFragment owner;

    MapReadyListener(FolixToFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        owner.googleMap = googleMap;
        owner.googleMap.setMinZoomPreference(8.0f);
        owner.googleMap.setMaxZoomPreference(16.0f);
        owner.googleMap.setOnCameraMoveListener(owner.eventListener);
        owner.googleMap.setOnCameraIdleListener(owner.eventListener);
        owner.googleMap.setOnCameraMoveStartedListener(owner.eventListener);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Set before the replays below, which do nothing while mapReady is false.
        owner.mapReady = true;
        if (owner.bounds != null)
            owner.setBounds(owner.bounds);
        if (owner.route != null)
            owner.drawRoute(owner.route);
        owner.setAddresses(owner.fromAddress, owner.toAddress);
        owner.moveCamera(false, false);
    }
}
