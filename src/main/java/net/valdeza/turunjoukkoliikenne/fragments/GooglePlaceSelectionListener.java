/*
 * Receives a place picked in the Places autocomplete widget and passes its address text, name and
 * coordinates to TravelOrderToFragment. The address text is stored in the fragment's
 * fromLocationText before showToLocation runs with the same values. Widget errors are not passed
 * on to the fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

class GooglePlaceSelectionListener implements PlaceSelectionListener {
   final TravelOrderToFragment fragment;

   GooglePlaceSelectionListener(TravelOrderToFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onError(Status status) {
      String message = "An error occurred: " + status;
   }

   @Override
   public void onPlaceSelected(Place place) {
      place.getName();
      place.getAddress();
      double latitude = place.getLatLng().latitude;
      double longitude = place.getLatLng().longitude;
      CharSequence address = place.getAddress();
      String addressText;
      // A place can come without an address, so an empty string is used and fromLocationText never
      // becomes null.
      if (address != null) {
         addressText = place.getAddress().toString();
      } else {
         addressText = "";
      }

      this.fragment.fromLocationText = addressText;
      this.fragment.showToLocation(addressText, place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
   }
}
