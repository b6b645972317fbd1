package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.view.View;

/**
 * Confirms the origin: it copies the owner's selected address into the wizard activity and shows
 * the next step. The cast requires the host to be a ProductStepListener.
 */
class BusStopClickListener implements View.OnClickListener {
    final FolixStepFragment owner;

    @Override
    public void onClick(View view) {
        FolixStepHost host = owner.host;
        Address address = owner.selectedAddress;
        ProductStepListener stepHost = (ProductStepListener) host;
        stepHost.activity.origin = address;
        stepHost.activity.origin.getAddressLine(0);
        stepHost.activity.origin.getPremises();
        stepHost.activity.origin.getLatitude();
        stepHost.activity.origin.getLongitude();
        FolixOrderWizardActivity activity = stepHost.activity;
        activity.showFragment(activity.createLocationStepFragment(false, activity.defaultTo), "BusStop");
    }

    BusStopClickListener(FolixStepFragment o) {
        owner = o;
    }
}
