/*
 * Forwards each state of the view model to the activity's display.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import androidx.lifecycle.Observer;

/**
 * Shows each payment state (1, 2 processing; 3 paid; 4 failed) on the screen.
 */
class StateObserver implements Observer<Integer> {
    final ProcessingPaymentActivity activity;

    StateObserver(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }

    @Override
    public void onChanged(Integer state) {
        // Null and 0, the view model's starting value, show nothing.
        if (state != null && state > 0) {
            ProcessingPaymentActivity.showState(activity, state, null);
        }
    }
}
