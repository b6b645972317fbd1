package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the payment page once it loads and the offline text when the page itself fails; the
 * payment's outcome is not read from the page but polled by the payment screen.
 */
class PaymentWebViewClient extends WebViewClient {
    final WebPaymentFragment fragment;

    PaymentWebViewClient(WebPaymentFragment webPaymentFragment) {
        this.fragment = webPaymentFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (fragment.progressIndicatorView != null && fragment.isFirstLoad) {
            fragment.progressIndicatorView.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.isFirstLoad = false;
        if (fragment.progressIndicatorView != null) {
            fragment.progressIndicatorView.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            WebPaymentFragment.showOfflineView(fragment);
        }
    }
}
