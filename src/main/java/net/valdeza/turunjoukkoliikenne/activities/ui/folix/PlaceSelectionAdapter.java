/*
 * Passes a place picked in the Places autocomplete to the owner step fragment. The place's address
 * text becomes the owner's title and goes to selectLocation together with the place name and
 * coordinates. Errors are only logged.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

class PlaceSelectionAdapter implements PlaceSelectionListener {
    final FolixStepFragment owner;

    PlaceSelectionAdapter(FolixStepFragment o) {
        owner = o;
    }

    @Override
    public void onError(Status status) {
        Log.e("FolixFromFragment", "An error occurred: " + status);
    }

    @Override
    public void onPlaceSelected(Place place) {
        place.getName();
        place.getAddress();
        double lat = place.getLatLng().latitude;
        double lng = place.getLatLng().longitude;
        CharSequence address = place.getAddress();
        // A place without an address gives an empty title and passes an empty string to
        // selectLocation.
        if (address == null)
            address = "";
        else
            address = address.toString();
        owner.title = address.toString();
        owner.selectLocation(address.toString(), place.getName().toString(),
                place.getLatLng().latitude, place.getLatLng().longitude);
    }
}
