package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the purchase screen when the payment screen broadcasts a completed purchase. A failure
 * reaches the purchase screen as the payment screen's activity result, so it is not handled here
 * a second time.
 */
class PurchaseCompletedReceiver extends BroadcastReceiver {
    final PurchaseActivity activity;

    PurchaseCompletedReceiver(PurchaseActivity purchaseActivity) {
        this.activity = purchaseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED".equals(intent.getAction())
                && intent.getIntExtra("PurchaseResultState", -123) == android.app.Activity.RESULT_OK) {
            activity.handlePurchaseResult(intent);
        }
    }
}
