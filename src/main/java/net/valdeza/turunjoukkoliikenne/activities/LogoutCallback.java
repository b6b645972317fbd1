package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

final class LogoutCallback implements DialogInterface.OnDismissListener {
    final AcceptPurchaseActivity activity;

    LogoutCallback(AcceptPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // With a virtual login, dismissing the dialog logs out and returns to app start. Otherwise
        // it opens the PIN change screen.
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            PaymentManager.getInstance().setLoggedIn(false);
            PaymentManager.getInstance().logout();
            activity.openAppStart();
        } else {
            AcceptPurchaseActivity.openChangePin(activity);
        }
    }
}
