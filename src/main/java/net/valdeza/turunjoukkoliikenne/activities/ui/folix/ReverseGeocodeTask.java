/*
 * Runs after the camera listener's delay and turns its latest recorded coordinates into an address
 * for the owner step fragment. If the address has a street name, the fragment's title and
 * autocomplete text are set, and selectLocation receives the first address line, the premises and
 * the coordinates. If not, the text and marker title are cleared and the select button is
 * disabled.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;

class ReverseGeocodeTask implements Runnable {
    final CameraIdleListener owner;

    ReverseGeocodeTask(CameraIdleListener _owner) {
        owner = _owner;
    }

    @Override
    synchronized public void run() {
        // The coordinates are read when the task runs, so they are the last ones recorded, not
        // those current when it was posted.
        double lat = owner.latitude;
        double lng = owner.longitude;
        Address address = android.support.v4.media.session.AppHelpers.getFirstAddressAt(owner.owner.getActivity(), lat, lng);
        if (address != null) {
            String street = address.getThoroughfare();
            String house = address.getSubThoroughfare();
            // For street X with no house number the title is "X ", because the space is kept
            // whether or not a house number exists.
            String title = (street == null ? "" : street) + " "  + (house == null ? "" : house);
            String city = address.getAddressLine(0);
            if (address.getThoroughfare() != null) {

                owner.owner.title = title;
                owner.owner.placeFragment.setLocationText(owner.owner.title);
                owner.owner.selectLocation(city, address.getPremises(), lat, lng);
            } else {
                owner.owner.placeFragment.setLocationText("");
                if (owner.owner.fromMarker != null)
                    owner.owner.fromMarker.setTitle("");
                owner.owner.selectButton.setEnabled(false);
            }
        } else {
            if (owner.owner.fromMarker != null)
                owner.owner.fromMarker.setTitle("");
            owner.owner.selectButton.setEnabled(false);
        }
    }
}
