package net.valdeza.turunjoukkoliikenne.activities;

/**
 * Loads the page of a WebViewActivity again, with the web view shown in place of the error view.
 * Posted to the UI thread by WebViewActivity.reloadWebView.
 */
class ReloadRunnable implements Runnable {
    final WebViewActivity activity;

    ReloadRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webView == null) {
            return;
        }
        WebViewActivity.showWebView(activity);
        activity.webView.reload();
    }
}
