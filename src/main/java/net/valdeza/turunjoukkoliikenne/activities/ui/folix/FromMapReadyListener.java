package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import common.map.marker.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Map setup for the stop list step: one marker per stop in addressList, then the stored bounds,
 * route and camera.
 */
class FromMapReadyListener implements OnMapReadyCallback {
    final FolixFromFragment owner;

    FromMapReadyListener(FolixFromFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        owner.googleMap = googleMap;
        googleMap.setMinZoomPreference(8.0f);
        googleMap.setMaxZoomPreference(16.0f);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Set before setBounds and drawRoute, which do nothing while active is false.
        owner.active = true;
        if (owner.addressList != null) {
            for (Address address : (ArrayList<Address>) owner.addressList) {
                MarkerOptions options = ErrorLogger.markerOptionsAt(
                        new LatLng(address.getLatitude(), address.getLongitude()));
                options.title(address.getFeatureName());
                owner.markers.add(ErrorLogger.addColoredMarker(owner.getActivity(), owner.markerColor,
                        options, googleMap, options));
            }
        }
        if (owner.bounds != null)
            owner.setBounds(owner.bounds);
        if (owner.route != null)
            owner.drawRoute(owner.route);
        // moveCamera needs at least one marker to frame.
        if (!owner.markers.isEmpty())
            owner.moveCamera(false);
    }
}
