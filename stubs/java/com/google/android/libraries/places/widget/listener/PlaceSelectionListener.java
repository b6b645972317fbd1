// A plain stand-in for the Google Places SDK (com.google.android.libraries.places), which needs
// Google Play services and Google's servers that this build runs without. Only the members the app
// uses are here.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/** Told which place the user picked, or why the search failed. */
public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
