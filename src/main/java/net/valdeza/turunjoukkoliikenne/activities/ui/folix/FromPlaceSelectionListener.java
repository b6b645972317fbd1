package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

/**
 * A place picked in the destination step's autocomplete becomes the destination. A place without
 * an address gives an empty text.
 */
class FromPlaceSelectionListener implements PlaceSelectionListener {
    final FolixToFragment owner;

    FromPlaceSelectionListener(FolixToFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onError(Status status) {
        Log.e("FolixToFragment", "An error occurred: " + status);
    }

    @Override
    public void onPlaceSelected(Place place) {
        CharSequence address = place.getAddress();
        owner.address = address != null ? address.toString() : "";
        owner.showToAddress(owner.address, place.getName(), place.getLatLng().latitude,
                place.getLatLng().longitude);
    }
}
