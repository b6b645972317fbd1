package net.valdeza.turunjoukkoliikenne.activities;

/**
 * The load timeout of a WebViewActivity: a page still loading is stopped and the error view is
 * shown in its place.
 */
class TimeoutRunnable implements Runnable {
    final WebViewActivity activity;

    TimeoutRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.loading || activity.webView == null) {
            return;
        }
        activity.webView.stopLoading();
        activity.loading = false;
        WebViewActivity.showErrorView(activity);
        if (activity.progressIndicator != null) {
            activity.progressIndicator.stop();
        }
    }
}
