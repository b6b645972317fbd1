/*
 * Handles the outcome of a payment-account change for ConsumerAccountsActivity. Status 1 hides
 * progress and asks the settings store to update the user, skipping its cache, with a new request
 * reference labelled for deleting a payment account. The update's answer goes to a
 * PaymentMethodsResultCallback that wraps this object. Status 0 hides progress and shows the
 * error. Only status 1 returns true, and other statuses leave the progress showing.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.support.v4.media.session.AppHelpers;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

class ConsumerAccountsPaymentCallback implements ErrorCallback {

    final ConsumerAccountsActivity activity;

    @Override
    public boolean onComplete ( PurchaseResult result ) {
        if ( result.getStatus ( ) == 1 ) {
            activity.dismissProgress ( );
            PaymentManager.getInstance ( ).getSettingsStore ( ).updateUser (
                    new PaymentMethodsResultCallback ( this ), "force_skip_cache", AppHelpers.newRequestReference ( "user_update", "delete payment account" ), false);
            return true;
        }
        if ( result.getStatus ( ) == 0 ) {
            activity.dismissProgress ( );
            ErrorDialogHelper.handleError ( activity.getSupportFragmentManager ( ), activity, result);
        }
        return false;
    }

    ConsumerAccountsPaymentCallback ( ConsumerAccountsActivity activity ) {
        this.activity = activity;
    }
}
