package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A suggestion picked from the stop field selects the stop of addressList with that feature name,
 * enables the select button and centres the map on it.
 */
class LocationItemClickListener implements AdapterView.OnItemClickListener {
    final FolixFromFragment owner;

    LocationItemClickListener(FolixFromFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is that of the filtered suggestions, so the stop is found by its name.
        Object name = parent.getItemAtPosition(position);
        if (owner.addressList == null || name == null)
            return;
        for (Address address : (ArrayList<Address>) owner.addressList) {
            if (name.toString().equals(address.getFeatureName())) {
                owner.selectedAddress = address;
                owner.selectButton.setEnabled(true);
                if (owner.googleMap != null) {
                    owner.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(address.getLatitude(), address.getLongitude()), 15f));
                }
                return;
            }
        }
    }
}
