package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves the payment page's progress bar and shows the page when it is fully loaded.
 */
class PaymentWebChromeClient extends WebChromeClient {
    final WebPaymentFragment fragment;

    PaymentWebChromeClient(WebPaymentFragment webPaymentFragment) {
        this.fragment = webPaymentFragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (fragment.progressIndicator != null) {
            fragment.progressIndicator.setProgress(newProgress);
        }
        if (newProgress >= 100) {
            WebPaymentFragment.showWebView(fragment);
        }
    }
}
