package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;

/**
 * Closes the accounts screen when a broadcast arrives and the user is no longer logged in. While
 * still logged in, the broadcast is ignored.
 */
final class SessionEndReceiver extends BroadcastReceiver {
    final ConsumerAccountsActivity activity;

    SessionEndReceiver(ConsumerAccountsActivity consumerAccountsActivity) {
        this.activity = consumerAccountsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PaymentManager paymentManager = PaymentManager.getInstance();
        if (!paymentManager.isLoggedIn()) {
            activity.finish();
        }
    }
}
