/*
 * Finishes setting up a step fragment once its map exists. It stores the map on the owner, limits
 * zoom to the range 8 to 16, sends camera move, move-start and idle events to the owner's single
 * CameraIdleListener, adjusts the map controls and marks the owner active. It then places the
 * initial address marker and schedules a reverse lookup for it. Next it reapplies bounds and route
 * the owner stored earlier, and finally fits the camera without animation.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import common.map.marker.util.ErrorLogger;

class MapReadyCallback implements OnMapReadyCallback {
    final FolixStepFragment owner;

    MapReadyCallback(FolixStepFragment o) {
        owner = o;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Store the map instance
        owner.googleMap = googleMap;
        owner.googleMap.setMinZoomPreference(8.0f);
        owner.googleMap.setMaxZoomPreference(16.0f);

        // Set the camera change listener
        owner.googleMap.setOnCameraMoveListener(owner.cameraListener);
        owner.googleMap.setOnCameraIdleListener(owner.cameraListener);
        owner.googleMap.setOnCameraMoveStartedListener(owner.cameraListener);

        // Configure map settings
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        owner.active = true;

        // The initial address gets a marker only when its provider string is non-empty.
        if (owner.initialFromAddress != null && owner.initialFromAddress.getProvider().length() > 0) {
            LatLng from = new LatLng(owner.initialFromAddress.getLatitude(), owner.initialFromAddress.getLongitude());
            MarkerOptions options = ErrorLogger.markerOptionsAt(from);
            options.title(owner.title);
            owner.fromMarker = ErrorLogger.addColoredMarker(owner.getActivity(), owner.markerColor, options, owner.googleMap, options);
            owner.fromMarker.showInfoWindow();
            // The camera listener records coordinates only on gesture moves, so they are set here
            // directly and a lookup is scheduled for 300 ms later.
            owner.cameraListener.latitude = owner.initialFromAddress.getLatitude();
            owner.cameraListener.longitude = owner.initialFromAddress.getLongitude();
            owner.cameraListener.scheduleUpdate();
        }
        if (owner.bounds != null)
            owner.setBounds(owner.bounds);
        if (owner.route != null)
            owner.drawRoute(owner.route);

        owner.moveCamera(false);
    }
}
