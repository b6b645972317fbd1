/*
 * Callback through which an implementer receives a selected Address.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.location.Address;

public interface AddressSelectionListener
{

    void onAddressSelected(Address address);
    
}
