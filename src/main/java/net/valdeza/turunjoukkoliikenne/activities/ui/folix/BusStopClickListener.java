package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.location.Address;
import android.view.View;

/**
 * Confirms the origin: it copies the owner's selected address into the wizard activity and shows
 * the next step. The cast requires the host to be a WizardStepHost.
 */
class BusStopClickListener implements View.OnClickListener {
    final FolixStepFragment owner;

    @Override
    public void onClick(View view) {
        FolixStepHost host = owner.host;
        Address address = owner.selectedAddress;
        WizardStepHost stepHost = (WizardStepHost) host;
        stepHost.activity.fromAddress = address;
        stepHost.activity.fromAddress.getAddressLine(0);
        stepHost.activity.fromAddress.getPremises();
        stepHost.activity.fromAddress.getLatitude();
        stepHost.activity.fromAddress.getLongitude();
        FolixOrderWizardActivity activity = stepHost.activity;
        activity.showFragment(activity.createNextStep(false, activity.stepData), "BusStop", false);
    }

    BusStopClickListener(FolixStepFragment o) {
        owner = o;
    }
}
