package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;

/**
 * Dismissing the bad-connection message retries the connection, as its positive button does.
 */
class ConnectionRetryListener implements DialogInterface.OnDismissListener {
    final WebShopFragment owner;

    ConnectionRetryListener(WebShopFragment webShopFragment) {
        this.owner = webShopFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        new ConnectionRetryListener2(owner).onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
    }
}
