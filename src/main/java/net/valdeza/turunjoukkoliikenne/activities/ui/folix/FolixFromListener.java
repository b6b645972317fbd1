package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;

/**
 * Receives the stop picked in FolixFromFragment.
 */
public interface FolixFromListener {
    void onAddressSelected(Address address);
}
