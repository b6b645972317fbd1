package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

/**
 * Lets the waiting screen of an app payment reach its payment screen, whose view model asks the
 * user before the payment is cancelled.
 */
class TimeoutCancelListener implements CancelCallback {
    final ProcessingPaymentActivity activity;

    TimeoutCancelListener(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }
}
