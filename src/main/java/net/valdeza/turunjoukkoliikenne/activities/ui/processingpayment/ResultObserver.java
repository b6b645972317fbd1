package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import androidx.lifecycle.Observer;

/**
 * Shows the page where the consumer pays once the payment is opened.
 */
class ResultObserver implements Observer<String> {
    final ProcessingPaymentActivity activity;

    ResultObserver(ProcessingPaymentActivity processingPaymentActivity) {
        this.activity = processingPaymentActivity;
    }

    @Override
    public void onChanged(String url) {
        if (url != null && !url.isEmpty() && !activity.isFinishing()) {
            ProcessingPaymentActivity.startPayment(activity, url, url);
        }
    }
}
