/*
 * Handles the answer to a consumer-file lookup for AddConsumerAccountActivity. A successful answer
 * that holds at least one ConsumerFile opens LoanActivity for the first file. Every other answer,
 * successful with an empty list or unsuccessful, falls back to the activity's account setup for
 * the same selectedType. onError only hands the result to ErrorDialogHelper and returns what it
 * reports.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;

import api.callback.ResultCallback;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

class AddConsumerAccountCallback implements ResultCallback {

    final AddConsumerAccountActivity activity;

    AddConsumerAccountCallback ( AddConsumerAccountActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean onResult ( PurchaseResult result ) {
        // The progress dialog is dismissed before any branch, so it is closed on every path
        // through onResult.
        activity.dismissProgressDialog ( );
        if ( result.isSuccessful ( ) ) {

            // On success the data must be a non-null list of ConsumerFile, or this cast or size()
            // throws.
            final ArrayList <ConsumerFile> files = (ArrayList < ConsumerFile >) result.getData ( );
            if ( files.size ( ) > 0 ) {
                final ConsumerFile consumerFile = files.get ( 0 );

                Intent intent = new Intent ( activity, LoanActivity.class);
                intent.putExtra ( "ConsumerFile", consumerFile );
                // The key wraps selectedType in underscores and a suffix: a selectedType of abc
                // gives _abc_license.
                intent.putExtra ( "LicenseKey", String.format ( "_%1$s_license", activity.selectedType) );
                intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                activity.startActivityForResult ( intent, 2 );
                return true;
            }
        }
        // Both an unsuccessful result and an empty file list end here.
        activity.startAccountSetup ( activity.selectedType );
        return true;
    }

    @Override
    public boolean onError ( PurchaseResult result ) {
        return ErrorDialogHelper.handleError ( activity.getSupportFragmentManager ( ), activity, result);
    }
}
