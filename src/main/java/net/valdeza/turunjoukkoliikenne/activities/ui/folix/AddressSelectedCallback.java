package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;

/**
 * Stores the stop picked in the stop list. In map mode the stop is the origin and the destination
 * is picked on the map next; otherwise the stop is the destination and the route step follows.
 */
class AddressSelectedCallback implements FolixFromListener {
    final FolixOrderWizardActivity activity;
    final boolean isMapMode;

    AddressSelectedCallback(FolixOrderWizardActivity activity, boolean isMapMode) {
        this.activity = activity;
        this.isMapMode = isMapMode;
    }

    @Override
    public void onAddressSelected(Address address) {
        if (isMapMode) {
            activity.origin = address;
            activity.showFragment(activity.createMapStepFragment(), "Map");
        } else {
            activity.destination = address;
            activity.showFragment(activity.createRouteStepFragment(), "DateTime");
        }
    }
}
