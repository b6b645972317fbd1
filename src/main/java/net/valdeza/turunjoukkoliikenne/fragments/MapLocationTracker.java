/*
 * Follows the owner's map camera. A move that starts with reason 1 (REASON_GESTURE) turns tracking
 * on, and any other reason turns it off. While tracking, each move stores the camera target, moves
 * the owner's marker there and reschedules a FromReverseGeocodeTask 300 ms later. The task
 * therefore runs only once moves pause for 300 ms. Camera-idle events are ignored.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapLocationTracker implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener
{
    final TravelOrderFromFragment owner;
    /**
     * Bound to the looper of the thread that builds the tracker, so the delayed task runs there.
     */
    public Handler handler;
    boolean tracking;
    double lastLat;
    double lastLng;
    Runnable pendingUpdate;
    
    MapLocationTracker(TravelOrderFromFragment owner, FromSelectClickListener selectListener) {
        this.owner = owner;
        this.tracking = false;
        this.handler = new Handler();
        this.lastLat = 0.0;
        this.lastLng = 0.0;
        // One task instance is reused, so removeCallbacks can find and cancel the earlier posting.
        this.pendingUpdate = new FromReverseGeocodeTask(this);
    }
    
    @Override
    public void onCameraIdle() {
    }
    
    /**
     * Debounces updates: moves at 0, 100 and 250 ms cancel each earlier posting, and the task runs
     * once at 550 ms.
     */
    public synchronized void scheduleUpdate() {
        if (this.handler != null) {
            // The cancel goes through the handler that made the last posting, before that handler
            // is replaced.
            this.handler.removeCallbacks(pendingUpdate);
            this.handler = new Handler();
            this.handler.postDelayed(this.pendingUpdate, 300L);
        }
    }
    
    @Override
    public void onCameraMove() {
        // Coordinates are stored and the marker is moved only while tracking, which onCameraMoveStarted turns on
        // only for the value 1.
        if (this.tracking) {
            double lat = this.owner.googleMap.getCameraPosition().target.latitude;
            final double lng = this.owner.googleMap.getCameraPosition().target.longitude;
            this.lastLat = lat;
            this.lastLng = lng;
            if (this.owner.marker != null) {
                this.owner.marker.setPosition(new LatLng(lat, lng));
            }
            this.scheduleUpdate();
        }
    }
    
    @Override
    public void onCameraMoveStarted(int n) {
        if (n != 1) {
            this.tracking = false;
        }
        else {
            this.tracking = true;
        }
    }
}
