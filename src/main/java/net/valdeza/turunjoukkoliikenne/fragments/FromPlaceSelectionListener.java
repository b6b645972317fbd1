package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

/**
 * A place picked in the start-place step's autocomplete becomes the marker title and the selected
 * start place. A place without an address gives an empty title.
 */
class FromPlaceSelectionListener implements PlaceSelectionListener {
    final TravelOrderFromFragment fragment;

    FromPlaceSelectionListener(TravelOrderFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Status status) {
    }

    @Override
    public void onPlaceSelected(Place place) {
        CharSequence address = place.getAddress();
        String addressText = address != null ? address.toString() : "";
        this.fragment.markerTitle = addressText;
        this.fragment.selectPlace(addressText, place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
    }
}
