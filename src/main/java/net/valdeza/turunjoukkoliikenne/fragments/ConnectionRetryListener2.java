/*
 * Handles the web shop's connection-retry dialog: only the positive button starts a reconnect, and
 * its completion goes to an AppStartCallback that points back to this listener's fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;

import api.PaymentManager;

class ConnectionRetryListener2 implements DialogInterface.OnClickListener {
    final WebShopFragment owner;

    ConnectionRetryListener2(WebShopFragment webShopFragment) {
        this.owner = webShopFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            PaymentManager.getInstance().getConnection().reconnect(new AppStartCallback(this));
        }
    }
}
