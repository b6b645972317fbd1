package net.valdeza.turunjoukkoliikenne.fragments;

import android.location.Address;
import android.support.v4.media.session.AppHelpers;

/**
 * Runs on the tracker's handler once the camera has been still for a while. It looks up the street
 * address at the last centre the tracker stored and makes it the selected start place; without a
 * street it clears the search text and the marker title.
 */
class FromReverseGeocodeTask implements Runnable {
    final MapLocationTracker tracker;

    FromReverseGeocodeTask(MapLocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public synchronized void run() {
        TravelOrderFromFragment fragment = this.tracker.owner;
        double lat = this.tracker.lastLat;
        double lng = this.tracker.lastLng;
        Address address = AppHelpers.getFirstAddressAt(fragment.getActivity(), lat, lng);
        if (address != null && address.getThoroughfare() != null) {
            String number = address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "";
            fragment.markerTitle = address.getThoroughfare() + " " + number;
            fragment.placeAutocompleteFragment.setLocationText(fragment.markerTitle);
            fragment.selectPlace(address.getAddressLine(0), address.getLocality(), lat, lng);
            return;
        }
        fragment.placeAutocompleteFragment.setLocationText("");
        if (fragment.marker != null) {
            fragment.marker.setTitle("");
        }
    }
}
