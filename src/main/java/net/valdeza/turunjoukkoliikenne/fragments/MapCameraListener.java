package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Handler;

import com.google.android.gms.maps.d_2;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.f_2;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stores the map centre after a user gesture and reverse-geocodes it once the camera settles.
 */
class MapCameraListener implements e_2, f_2, d_2 {
    final TravelOrderToFragment fragment;
    boolean gestureInProgress;
    public Handler handler;
    double latitude;
    double longitude;
    Runnable idleRunnable;

    MapCameraListener(TravelOrderToFragment p, FirstOptionClickListener addFragment) {
        fragment = p;
        gestureInProgress = false;
        // Handler() binds to the constructing thread's looper, and lookups run on that thread.
        handler = new Handler();
        latitude = 0;
        longitude = 0;
        idleRunnable = new ReverseGeocodeTask(this);
    }

    @Override
    public void j(int reason) {
        // Any other reason clears the flag, so moves made by code trigger no lookup.
        if (reason == 1) {
            // Movement by user
            gestureInProgress = true;
        } else {
            gestureInProgress = false;
        }
    }

    @Override
    public void n() {

    }

    @Override
    public void p() {
        // Zoom is stored on every call, with or without a gesture.
        fragment.zoom = fragment.googleMap.d().c;
        if (gestureInProgress) {
            double lat = fragment.googleMap.d().b.b;
            double lon = fragment.googleMap.d().b.c;
            latitude = lat;
            longitude = lon;
            if (fragment.toMarker != null) {
                fragment.toMarker.setPosition(new LatLng(lat, lon));
            }
            // look up the address 300 ms after the camera stops moving
            if (handler != null) {
                // Cancelling the pending lookup first means a burst of moves within 300 ms gives
                // one lookup, for the last position.
                handler.removeCallbacks(idleRunnable);
                handler = new Handler();
                handler.postDelayed(idleRunnable, 300);
            }
        }
    }
}
