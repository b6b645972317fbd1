/*
 * Forwards a time picked through the TimeSelectListener interface to
 * TravelOrderWizardActivity.startPurchase, passing the timestamp unchanged.
 */
package net.valdeza.turunjoukkoliikenne.activities;

class TravelOrderWizardSelectionCallback implements net.valdeza.turunjoukkoliikenne.fragments.TimeSelectListener {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardSelectionCallback ( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected ( long timestamp ) {
        activity.startPurchase ( timestamp );
    }
}
