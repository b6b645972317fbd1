/*
 * Sets up the PickupTimeFragment's map once it is ready. It stores the map in the fragment, turns
 * off compass, zoom, toolbar and all gestures, and routes map clicks to CameraMoveListener. It
 * then draws the stored addresses and moves the camera.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

class MapReadyListener implements OnMapReadyCallback {
    final PickupTimeFragment fragment;

    MapReadyListener(PickupTimeFragment pickupTimeFragment) {
        this.fragment = pickupTimeFragment;
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        this.fragment.googleMap = gMap;
        UiSettings mapSettings = gMap.getUiSettings();
        mapSettings.setCompassEnabled(false);
        mapSettings.setZoomGesturesEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setMapToolbarEnabled(false);
        // mapReady is set before setAddresses and updateCamera run, so those calls see the map as
        // usable.
        this.fragment.mapReady = true;
        this.fragment.googleMap.getUiSettings().setAllGesturesEnabled(false);
        this.fragment.googleMap.setOnMapClickListener(new CameraMoveListener(this));
        this.fragment.setAddresses(this.fragment.fromAddress, this.fragment.toAddress);
        this.fragment.updateCamera(false, false);
    }
}
