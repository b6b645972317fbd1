package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Handler;

import com.google.android.gms.maps.d_2;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.f_2;
import com.google.android.gms.maps.model.LatLng;

class MapLocationTracker implements e_2, f_2, d_2
{
    final TravelOrderFromFragment owner;
    public Handler handler;
    boolean tracking;
    double lastLat;
    double lastLng;
    Runnable pendingUpdate;
    
    MapLocationTracker(TravelOrderFromFragment owner, EmailSaveCallback emailSaveCallback) {
        this.owner = owner;
        this.tracking = false;
        this.handler = new Handler();
        this.lastLat = 0.0;
        this.lastLng = 0.0;
        this.pendingUpdate = new ReceiptSaveCallback(this);
    }
    
    @Override
    public void n() {
    }
    
    /**
     * Debounce: each call cancels the queued update and reposts it, so it runs only after 300 ms
     * with no further calls.
     */
    public synchronized void scheduleUpdate() {
        if (this.handler != null) {
            this.handler.removeCallbacks(pendingUpdate);
            this.handler = new Handler();
            this.handler.postDelayed(this.pendingUpdate, 300L);
        }
    }
    
    @Override
    public void p() {
        // Coordinates are stored and the marker is moved only while tracking, which j turns on
        // only for the value 1.
        if (this.tracking) {
            double lat = this.owner.googleMap.d().b.b;
            final double lng = this.owner.googleMap.d().b.c;
            this.lastLat = lat;
            this.lastLng = lng;
            if (this.owner.marker != null) {
                this.owner.marker.f(new LatLng(lat, lng));
            }
            this.scheduleUpdate();
        }
    }
    
    @Override
    public void j(int n) {
        if (n != 1) {
            this.tracking = false;
        }
        else {
            this.tracking = true;
        }
    }
}
