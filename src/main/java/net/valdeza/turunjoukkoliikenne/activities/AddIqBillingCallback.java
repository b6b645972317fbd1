/*
 * Handles the result of adding IQ billing for AddIqBillingActivity. After the progress dialog is
 * dismissed, status 1 opens AddPaymentMethodActivity with CARD_TYPE set to IQ_BILLING. Status 0 or
 * 64 shows a failure dialog chosen by the error code. Other statuses only dismiss the progress
 * dialog. The returned flag is false for statuses 0 and 64 and true otherwise.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;

import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

class AddIqBillingCallback implements ErrorCallback {
    final AddIqBillingActivity activity;

    AddIqBillingCallback ( AddIqBillingActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete ( PurchaseResult result ) {
        boolean closeDialog = true;

        // Dismiss progress first
        AddIqBillingActivity.dismissDialog ( activity );

        if ( result.getStatus ( ) == 1 ) {
            final Intent intent = new Intent ( activity, AddPaymentMethodActivity.class );
            intent.putExtra ( "CARD_TYPE", "IQ_BILLING" );
            activity.startActivityForResult ( intent, 1 );
        } else if ( ( result.getStatus ( ) == 0 ) || //
                ( result.getStatus ( ) == 64 ) ) {
            // Error codes 9 and 27 show the same dialog: the fixed failed message with
            // ErrorMapper's user message appended directly to it.
            if ( result.getErrorCode ( ) == 9 ) {
                DialogUtils.showTextDialog ( activity.getSupportFragmentManager ( ), //
                        activity.getString ( R.string.pay_iqbilling_add_dlg_failed_title ), //
                        activity.getString ( R.string.pay_iqbilling_add_dlg_failed_message ) + //
                                ErrorMapper.map ( result ).getUserMessage ( ) );
            }
            else if ( result.getErrorCode ( ) == 27 ) {
                DialogUtils.showTextDialog ( activity.getSupportFragmentManager ( ), //
                        activity.getString ( R.string.pay_iqbilling_add_dlg_failed_title ), //
                        activity.getString ( R.string.pay_iqbilling_add_dlg_failed_message ) + //
                                ErrorMapper.map ( result ).getUserMessage() );
            }
            else if ( !ErrorDialogHelper.handleError ( activity.getSupportFragmentManager ( ), activity, result)) {
                DialogUtils.showDialog ( activity.getSupportFragmentManager ( ), //
                        R.string.pay_iqbilling_add_dlg_failed_title, //
                        R.string.pay_iqbilling_add_dlg_failed_message );
            }
            // Set for both failure statuses, whichever dialog was chosen above.
            closeDialog = false;
        }
        return closeDialog;
    }
}
