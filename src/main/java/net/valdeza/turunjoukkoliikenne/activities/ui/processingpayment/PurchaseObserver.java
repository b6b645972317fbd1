/*
 * Observer of the view model's final outcome, which hands it to the activity to close the payment
 * screen.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import androidx.lifecycle.Observer;

import api.error.ErrorMapper;
import lib.payments.core.payment.PaymentOutcome;

/**
 * Ends the screen with the payment's final outcome and its message.
 */
class PurchaseObserver implements Observer<PaymentOutcome> {
    final ProcessingPaymentActivity activity;

    PurchaseObserver(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }

    @Override
    public void onChanged(PaymentOutcome outcome) {
        if (outcome == null) {
            return;
        }
        // Stored before finishing, replacing any failed answer ErrorObserver kept.
        activity.purchaseResult = outcome.result;
        // A message is built only for a failure that has a result; success or a null result pass
        // null.
        String message = outcome.success || outcome.result == null ? null : activity.errorMessage(ErrorMapper.map(outcome.result));
        activity.finishPurchase(outcome.success, outcome.result, message);
    }
}
