/*
 * Writes the address reported by the page-1 fragment straight into the wizard's field, unchecked.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.location.Address;

import net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener;

/**
 * The place chosen on page 1 becomes the wizard's destination.
 */
class DestinationAddressCallback implements AddressSelectionListener {
    final TravelOrderWizardActivity activity;

    DestinationAddressCallback(TravelOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressSelected(Address address) {
        // A null address clears the destination, and each call overwrites the previous choice.
        activity.destinationAddress = address;
    }
}
