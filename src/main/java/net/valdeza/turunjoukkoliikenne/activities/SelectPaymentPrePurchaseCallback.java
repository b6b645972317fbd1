/*
 * Handles the consumer-file lookup made before purchase by SelectPaymentPrePurchaseActivity. A
 * successful result with at least one ConsumerFile opens LoanActivity for the first file, with a
 * license key derived from selectedMethod. Every other result, including an empty list, starts
 * adding a payment method for the same selectedMethod. onError defers entirely to
 * ErrorDialogHelper.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;

import api.callback.ResultCallback;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;

import java.util.List;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

class SelectPaymentPrePurchaseCallback implements ResultCallback {
    final SelectPaymentPrePurchaseActivity activity;

    SelectPaymentPrePurchaseCallback ( SelectPaymentPrePurchaseActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean onResult ( PurchaseResult result ) {
        // The loading fragment is dismissed before branching, so it is gone on every onResult
        // path.
        activity.dismissLoadingFragment ( );
        if ( result.isSuccessful ( ) ) {
            // On success the data must be a non-null List of ConsumerFile for this cast and the
            // size() call to work.
            final List <ConsumerFile> files = (List < ConsumerFile >) result.getData ( );
            if ( files.size ( ) > 0 ) {
                final ConsumerFile consumerFile = files.get ( 0 );

                Intent intent = new Intent ( activity, LoanActivity.class);
                intent.putExtra ( "ConsumerFile", consumerFile );
                // selectedMethod is wrapped in underscores and a suffix: a selectedMethod of abc
                // gives _abc_license.
                intent.putExtra ( "LicenseKey", String.format ( "_%1$s_license", activity.selectedMethod) );
                intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                activity.startActivityForResult ( intent, 2 );
                return true;
            }
        }
        // Reached both when the result is unsuccessful and when it holds no files.
        activity.startAddPaymentMethod ( activity.selectedMethod );
        return true;
    }

    @Override
    public boolean onError ( PurchaseResult result ) {
        return ErrorDialogHelper.handleError ( activity.getSupportFragmentManager ( ), activity, result);
    }
}
