package net.valdeza.turunjoukkoliikenne.activities;

import android.location.Address;

/**
 * A wizard page that shows the trip's addresses. The wizard hands it the current origin and
 * destination when the page is selected; either may be null.
 */
public interface AddressSelectionListener {
    void setAddresses(Address from, Address to);
}
