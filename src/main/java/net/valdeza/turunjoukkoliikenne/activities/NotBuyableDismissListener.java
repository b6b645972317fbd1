package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

/**
 * Once the "not buyable now" message is closed, the product's detail screen closes too.
 */
final class NotBuyableDismissListener implements DialogInterface.OnDismissListener {
    final PurchaseProductsCallback callback;

    NotBuyableDismissListener(PurchaseProductsCallback purchaseProductsCallback) {
        this.callback = purchaseProductsCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        callback.activity.finish();
    }
}
