/*
 * Turns each question posted to the view model into a yes/no dialog on the payment screen.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.content.DialogInterface;

import androidx.lifecycle.Observer;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;

/**
 * Asks whether the waiting payment is cancelled; yes cancels it, no goes back to the payment.
 */
class MessageObserver implements Observer<String> {
    final ProcessingPaymentActivity activity;

    MessageObserver(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }

    @Override
    public void onChanged(String message) {
        // A null message or a finishing screen shows no dialog.
        if (message == null || activity.isFinishing()) {
            return;
        }
        DialogUtils.showMessageDialog(activity.getSupportFragmentManager(), null, message,
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The question text is passed on and becomes the message of the failed
                        // result that cancelPayment builds.
                        activity.viewModel.cancelPayment(message);
                    }
                });
    }
}
