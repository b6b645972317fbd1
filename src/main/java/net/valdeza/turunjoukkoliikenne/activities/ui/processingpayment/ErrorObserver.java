package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import androidx.lifecycle.Observer;

import api.model.PurchaseResult;

/**
 * Keeps the latest failed answer, which leaving the screen hands back as the purchase response.
 */
class ErrorObserver implements Observer<PurchaseResult> {
    final ProcessingPaymentActivity activity;

    ErrorObserver(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }

    @Override
    public void onChanged(PurchaseResult result) {
        if (result != null) {
            activity.purchaseResult = result;
        }
    }
}
