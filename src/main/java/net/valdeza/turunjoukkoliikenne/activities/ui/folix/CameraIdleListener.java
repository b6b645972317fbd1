/*
 * Tracks where the user drags the map. For moves started by a gesture, it keeps the owner's origin
 * marker on the camera target and records that point. Each such move restarts a 300 ms delay,
 * after which ReverseGeocodeTask looks up the address for the last recorded point. Camera moves
 * started by code neither move the marker nor start a lookup.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

class CameraIdleListener implements com.google.android.gms.maps.GoogleMap.OnCameraMoveListener, com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener , com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {
    final FolixStepFragment owner;
    boolean moving;
    double latitude;
    double longitude;
    public Handler handler;
    Runnable updateTask;

    CameraIdleListener(FolixStepFragment _owner, BusStopClickListener busStopClickListener) {
        owner = _owner;
        moving = false;
        handler = new Handler();
        latitude = 0;
        longitude = 0;
        updateTask = new ReverseGeocodeTask(this);
    }

    /**
     * Removing the pending task before posting it again debounces the lookups: a burst of drags
     * gives one lookup, 300 ms after the last move.
     */
    synchronized public void scheduleUpdate() {
        if (handler != null) {
            handler.removeCallbacks(updateTask);
            handler = new Handler();
            handler.postDelayed(updateTask, 300);
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // In the Maps API, 1 is the gesture reason, so animations started by code clear the flag.
        if (reason == 1) {
            moving = true;
        } else {
            moving = false;
        }
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {
        if (moving) {
            double lat = owner.googleMap.getCameraPosition().target.latitude;
            double lng = owner.googleMap.getCameraPosition().target.longitude;
            latitude = lat;
            longitude = lng;
            if (owner.fromMarker != null)
                owner.fromMarker.setPosition(new LatLng(lat, lng));
            scheduleUpdate();
        }
    }
}
