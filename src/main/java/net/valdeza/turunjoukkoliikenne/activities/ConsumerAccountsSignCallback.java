/*
 * Handles the reply to signing IQ billing for ConsumerAccountsActivity. A successful reply shows
 * an accept dialog wired to SignAcceptListener. A reply that needs activation starts
 * IqBillingActivationActivity with the reply's queryCode and url. Any other failure shows an
 * error. onResult and onError call each other, but they cannot loop: onResult calls onError only
 * when needsActivation is false, and onError calls onResult only when it is true. Both methods
 * always return true.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;

import api.callback.ResultCallback;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

class ConsumerAccountsSignCallback implements ResultCallback  {
    final ConsumerAccountsActivity activity;

    ConsumerAccountsSignCallback(ConsumerAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(final PurchaseResult result) {
        activity.dismissProgress();

        if ( result.isSuccessful() ) {
            // The accept listener is set on the dialog object that showDialog returns, so it
            // belongs to this dialog only.
            DialogUtils.showDialog(activity.getSupportFragmentManager(), R.string.sign_iqbilling_dlg_accept_title , R.string.sign_iqbilling_dlg_accept_message ).setAcceptListener(new SignAcceptListener ( this ));
        } else {
            // Failures that need no activation go through onError, which shows the error and
            // returns true.
            if ( !result.needsActivation() ) {
                onError(result);
                return true;
            }
            final Intent activationIntent = new Intent(activity, IqBillingActivationActivity.class);
            activationIntent.putExtra("queryCode", result.getQueryCode() );
            activationIntent.putExtra("url", result.getUrl() );
            activationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(activationIntent, 0);
        }

        return true;
    }

    @Override
    public boolean onError(PurchaseResult result) {
        // The facade hands every unsuccessful answer here; one that asks for activation goes on
        // to the activation screen (onResult) instead of showing an error.
        if ( result.needsActivation() ) {
            return onResult(result);
        }
        activity.dismissProgress();
        activity.dismissProgress();
        // The generic sign-failed message is shown only when ErrorDialogHelper did not take the
        // error.
        if ( !ErrorDialogHelper.handleError(activity.getSupportFragmentManager(), activity, result) ) {
            DialogUtils.showDialog(activity.getSupportFragmentManager(), 0, R.string.sign_iqbilling_dlg_failed_message);
        }
        return true;
    }
}
