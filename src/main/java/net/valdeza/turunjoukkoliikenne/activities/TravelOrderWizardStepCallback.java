/*
 * When a wizard step reports it has finished, moves TravelOrderWizardActivity to page index 1
 * through its static setPage helper, whatever page is current.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import net.valdeza.turunjoukkoliikenne.fragments.FinishCallback;

class TravelOrderWizardStepCallback implements FinishCallback {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardStepCallback ( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        TravelOrderWizardActivity.setPage ( activity, 1 );
    }
}
