package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * A tap on the location field opens the Places autocomplete of its fragment.
 */
class LocationClickListener implements View.OnClickListener {
    final CustomSupportPlaceAutocompleteFragment fragment;

    LocationClickListener(CustomSupportPlaceAutocompleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CustomSupportPlaceAutocompleteFragment.launchAutocomplete(this.fragment);
    }
}
