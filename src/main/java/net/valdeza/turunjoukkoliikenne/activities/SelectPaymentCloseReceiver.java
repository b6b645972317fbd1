/*
 * Finishes SelectPaymentPrePurchaseActivity when a broadcast arrives and PaymentManager reports no
 * active session. The broadcast's intent content is never read, so any broadcast it is registered
 * for triggers the check.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;

class SelectPaymentCloseReceiver extends BroadcastReceiver {

    final SelectPaymentPrePurchaseActivity activity;

    SelectPaymentCloseReceiver ( SelectPaymentPrePurchaseActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive ( final Context context, Intent intent ) {
        if ( !PaymentManager.getInstance ( ).isSessionActive () )
            activity.finish ( );
    }
}
