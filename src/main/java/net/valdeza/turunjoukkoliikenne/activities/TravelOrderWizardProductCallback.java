/*
 * Stores the product selection returned for the travel order wizard. On status 1 it takes the
 * first ProductSelection from the result data into the activity's mSelectedProducts and refreshes
 * the fragments. Any other status, or an empty list, leaves the previous selection in place.
 * Progress is hidden on every path and the method always returns false.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.ArrayList;

class TravelOrderWizardProductCallback implements ErrorCallback {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardProductCallback ( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete ( PurchaseResult result ) {
        if ( result.getStatus ( ) == 1 ) {
            final ArrayList < ProductSelection > selections =
                    (ArrayList < ProductSelection >) result.getData ( );
            if ( selections.size ( ) > 0 ) {
                activity.mSelectedProducts = (ProductSelection) selections.get ( 0 );
                activity.refreshFragments ( );
            }
        }
        TravelOrderWizardActivity.hideProgress ( activity );
        return false;
    }
}
