package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Camera listener of the destination map step. A map moved by the user drags the destination
 * marker, and 300 ms after the last move the centre is reverse-geocoded into the destination.
 */
class EventListener implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, Runnable {
    final FolixToFragment owner;
    boolean moving;
    double latitude;
    double longitude;
    public Handler handler;

    EventListener(FolixToFragment fragment, BusStopClickListener2 clickListener) {
        owner = fragment;
        moving = false;
        handler = new Handler();
        latitude = 0;
        longitude = 0;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only reason 1, a user gesture, starts tracking.
        moving = reason == 1;
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMove() {
        owner.zoom = owner.googleMap.getCameraPosition().zoom;
        if (moving) {
            latitude = owner.googleMap.getCameraPosition().target.latitude;
            longitude = owner.googleMap.getCameraPosition().target.longitude;
            if (owner.toMarker != null)
                owner.toMarker.setPosition(new LatLng(latitude, longitude));
            if (handler != null) {
                handler.removeCallbacks(this);
                handler = new Handler();
                handler.postDelayed(this, 300);
            }
        }
    }

    /**
     * The reverse geocoding of the last position. Only a result with a street becomes the
     * destination; any other result clears the texts.
     */
    @Override
    public synchronized void run() {
        double lat = latitude;
        double lng = longitude;
        Address address = android.support.v4.media.session.AppHelpers.getFirstAddressAt(owner.getActivity(), lat, lng);
        if (address != null && address.getThoroughfare() != null) {
            String house = address.getSubThoroughfare();
            owner.address = address.getThoroughfare() + " " + (house == null ? "" : house);
            owner.placeFragment.setLocationText(owner.address);
            owner.showToAddress(address.getAddressLine(0), address.getPremises(), lat, lng);
        } else {
            owner.placeFragment.setLocationText("");
            if (owner.toMarker != null)
                owner.toMarker.setTitle("");
        }
    }
}
