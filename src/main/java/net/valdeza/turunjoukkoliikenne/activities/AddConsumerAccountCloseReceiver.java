/*
 * Closes AddConsumerAccountActivity when a broadcast arrives and PaymentManager reports no active
 * session. The broadcast's own intent and extras are not read, so any broadcast this receiver is
 * registered for triggers the check.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;

class AddConsumerAccountCloseReceiver extends BroadcastReceiver {
    final  AddConsumerAccountActivity activity;

    AddConsumerAccountCloseReceiver ( AddConsumerAccountActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive ( final Context context, Intent intent ) {
        if ( !PaymentManager.getInstance ( ).isSessionActive () )
            activity.finish ( );
    }
}
