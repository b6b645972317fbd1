/*
 * Runs once the camera settles and turns the position stored in MapCameraListener into address
 * text for the fragment's placeAutocomplete field and showToLocation.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.location.Address;
import android.support.v4.media.session.AppHelpers;

class ReverseGeocodeTask implements Runnable {
    final MapCameraListener listener;

    ReverseGeocodeTask(MapCameraListener p) {
        listener = p;
    }

    @Override
    public synchronized void run() {
        double lat = listener.latitude;
        double lon = listener.longitude;

        // null when no address is found for the position
        Address ad = AppHelpers.getFirstAddressAt(listener.fragment.getActivity(), lat, lon);
        if ( ad != null ) {
            String name = ad.getThoroughfare();
            String s = ad.getSubThoroughfare();
            if ( null == name ) {
                name = "";
            }
            if ( null == s ) {
                s = "";
            }
            // A thoroughfare "Main" with number "5" gives "Main 5", while a missing number leaves
            // "Main " with a trailing space.
            String place = name + " " + s;
            String address = ad.getAddressLine(0);

            // A result without a street name clears the search field and the marker title instead
            // of showing the location.
            if ( ad.getThoroughfare() != null ) {
                listener.fragment.fromLocationText = place;
                listener.fragment.placeAutocomplete.setLocationText(listener.fragment.fromLocationText);
                listener.fragment.showToLocation(address, ad.getPremises(),
                        lat,
                        lon);
                return;
            } else {
                listener.fragment.placeAutocomplete.setLocationText("");
                if (listener.fragment.toMarker != null) {
                    listener.fragment.toMarker.setTitle("");
                }
                return;
            }
        } else if (listener.fragment.toMarker == null) {
            return;
        }
        // Reached only when no address was found and a marker exists, in which case its title is
        // cleared.
        listener.fragment.toMarker.setTitle("");
    }
}
