package net.valdeza.turunjoukkoliikenne.activities;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events of a WebViewActivity. Every page start arms the activity's load timeout and every
 * finish disarms it. A page that fails in its main frame shows the error view instead of the
 * page. The first page that finishes makes the web view ready: the activity's onWebViewReady runs
 * once.
 */
class PageWebViewClient extends WebViewClient {
    /** The time a page may take to load before the error view is shown. */
    static final long LOAD_TIMEOUT_MS = 30000L;

    final WebViewActivity activity;
    private boolean ready = false;
    private boolean failed = false;

    PageWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        failed = false;
        activity.loading = true;
        activity.handler.removeCallbacks(activity.timeoutTask);
        activity.handler.postDelayed(activity.timeoutTask, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.handler.removeCallbacks(activity.timeoutTask);
        activity.loading = false;
        if (!failed) {
            WebViewActivity.showWebView(activity);
        }
        if (!ready) {
            ready = true;
            activity.onWebViewReady();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            failed = true;
            WebViewActivity.showErrorView(activity);
        }
    }
}
