/*
 * Writes the address the page-0 fragment reports straight into the wizard's originAddress, the
 * same way the destination callback does.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.location.Address;

import net.valdeza.turunjoukkoliikenne.fragments.AddressSelectionListener;
import net.valdeza.turunjoukkoliikenne.fragments.TravelOrderFromFragment;

/**
 * The start place chosen on page 0 becomes the wizard's origin.
 */
class FromAddressCallback implements AddressSelectionListener {
    final TravelOrderWizardActivity activity;
    /**
     * The fragment is kept but not used by onAddressSelected.
     */
    final TravelOrderFromFragment fragment;

    FromAddressCallback(TravelOrderWizardActivity activity, TravelOrderFromFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAddressSelected(Address address) {
        // Each call replaces the origin, and a null address clears it.
        activity.originAddress = address;
    }
}
