/*
 * Tracks map camera movement for TravelOrderToFragment and copies the zoom level on every move.
 * Only during user gestures does it move toMarker to the camera target, store that position and
 * schedule a ReverseGeocodeTask. The shared latitude and longitude fields are what that task reads
 * when it runs.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapCameraListener implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {
    final TravelOrderToFragment fragment;
    /**
     * Set only by onCameraMoveStarted, so camera moves made by the program leave the marker and
     * the lookup untouched.
     */
    boolean gestureInProgress;
    public Handler handler;
    double latitude;
    double longitude;
    Runnable idleRunnable;

    MapCameraListener(TravelOrderToFragment p, FirstOptionClickListener addFragment) {
        fragment = p;
        gestureInProgress = false;
        handler = new Handler();
        latitude = 0;
        longitude = 0;
        idleRunnable = new ReverseGeocodeTask(this);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == 1) {
            // Movement by user
            gestureInProgress = true;
        } else {
            gestureInProgress = false;
        }
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {
        fragment.zoom = fragment.googleMap.getCameraPosition().zoom;
        if (gestureInProgress) {
            double lat = fragment.googleMap.getCameraPosition().target.latitude;
            double lon = fragment.googleMap.getCameraPosition().target.longitude;
            latitude = lat;
            longitude = lon;
            if (fragment.toMarker != null) {
                fragment.toMarker.setPosition(new LatLng(lat, lon));
            }
            // look up the address 300 ms after the camera stops moving
            if (handler != null) {
                // Each move cancels the lookup posted before it, so only the last position in a
                // burst of moves is geocoded.
                handler.removeCallbacks(idleRunnable);
                handler = new Handler();
                handler.postDelayed(idleRunnable, 300);
            }
        }
    }
}
