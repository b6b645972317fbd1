package net.valdeza.turunjoukkoliikenne.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Runs the activity's loading animation while a page loads and stops it once the page is fully
 * loaded.
 */
class ProgressChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    ProgressChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressIndicator == null) {
            return;
        }
        if (newProgress >= 100) {
            activity.progressIndicator.stop();
        } else {
            activity.progressIndicator.start();
        }
    }
}
