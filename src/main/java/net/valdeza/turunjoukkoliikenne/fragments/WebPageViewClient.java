/*
 * Drives the page-loading state of WebPageFragment from WebView callbacks. onPageStarted sets
 * loadState to 2 and, when a timeout is enabled, starts a ProgressPollerRunnable on the main
 * looper. onPageFinished cancels that poll, normally sets loadState to 3 on success or -1 on
 * failure, and reports to pageLoadListener. HTTP, SSL and resource errors are forwarded into the
 * legacy onReceivedError, which shows an error page or, for a 403, schedules a delayed reload.
 * shouldOverrideUrlLoading passes links to handleUrl and stores the result in urlOverridden, which
 * the next page start or finish consumes.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import common.map.marker.util.ErrorLogger;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.tickets.R;

public class WebPageViewClient extends WebViewClientCompat {
    final WebPageFragment fragment;
    /**
     * Handler and poll posted by onPageStarted; error handling and onPageFinished cancel the poll
     * through these fields.
     */
    Handler reloadHandler = null;
    private Runnable reloadRunnable = null;
    /**
     * timedOut, retryCount and loadStartTime are reset at the start of each timed load.
     */
    boolean timedOut = false;
    int retryCount = 0;
    long loadStartTime = 0;
    /**
     * Set by shouldOverrideUrlLoading and cleared by the next onPageStarted or onPageFinished;
     * onPageFinished then skips its state update and listener call.
     */
    private boolean urlOverridden = false;

    protected WebPageViewClient(WebPageFragment p) {
        fragment = p;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String f = fragment.pageUrl;
        WebPageFragment.notifyPageStarted(fragment);

        // The error page is loaded as data, so its URL contains errorPageData; such loads leave
        // loadState and the timeout untouched.
        if ( url.contains(fragment.errorPageData) ) {
            super.onPageStarted(view, url, favicon);
            return;
        }

        fragment.loadState = 2;

        fragment.updateProgressView(); // update UI

        // a load that follows an overridden URL: stop the pending progress poll
        if ( urlOverridden ) {
            urlOverridden = false; // reset flag
            if ( reloadHandler != null && reloadRunnable != null ) {
                reloadHandler.removeCallbacks(reloadRunnable);
            }
        }

        super.onPageStarted(view, url, favicon);

        String f2 = fragment.pageUrl;

        // Example: a page started at uptime 5000 ms records loadStartTime 5000, and the first poll
        // runs about 10 ms later.
        if ( fragment.loadTimeoutEnabled ) {
            loadStartTime = SystemClock.uptimeMillis();
            retryCount = 0;
            timedOut = false;

            reloadHandler = new Handler(Looper.getMainLooper());
            reloadRunnable = new ProgressPollerRunnable(this);
            reloadHandler.postDelayed(reloadRunnable, 10);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl ) {
        Log.e("WebPageFragment", ErrorLogger.newBuilder("onReceivedError ").append(fragment.pageUrl).append(" load failed. errorCode = ").append(errorCode).append(" description ").append(description).toString());
        fragment.clearReloadOnResume();

        if ( reloadHandler != null && reloadRunnable != null ) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }

        fragment.hideProgress();

        // error codes in this list are passed on without showing the error page
        for (Integer error : fragment.ignoredErrorCodes) {
            if (errorCode == error) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
            }
        }
        Log.e("WebPageFragment", "ERROR : " + errorCode + " " + description + " failingUrl " + failingUrl);

        // A 403 shows no error text and goes to the reload branch below instead.
        if ( errorCode != 403 ) {
            fragment.showError(errorCode + " " + description);
        }

        // A loadState of 0 is kept and logged as a missing network; any other state becomes -1.
        if ( !WebPageFragment.loadCancelled ) {
            String message;
            if ( fragment.loadState != 0 ) {
                fragment.loadState = -1;
                message = "page load failed.";
            } else {
                message = "page load failed. the net missing...";
            }

            Log.e("WebPageFragment", message);
        }

        if ( fragment.webView != null ) {
            if ( errorCode != 403 ) {
                // Replaces the page with the error HTML and clears history and cache; 100 ms later
                // LoadErrorRunnable runs with the loadState captured here.
                fragment.webView.loadData(fragment.errorPageData, "text/html", "UTF-8");
                fragment.forbiddenRetry = false;
                fragment.webView.clearHistory();
                fragment.webView.clearCache(true);
                new Handler().postDelayed(new LoadErrorRunnable(fragment, fragment.loadState), 100);
            } else {
                // The first 403 schedules ReloadAfterBadOtpRunnable after 1 s and
                // ClearFlagRunnable after 61.5 s on a local handler, so removeCallbacks on
                // reloadHandler does not cancel them. The early return avoids calling super twice.
                // While forbiddenRetry is true, a 403 only reaches the super call at the end.
                if ( !fragment.forbiddenRetry ) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    ReloadAfterBadOtpRunnable reloadTask = new ReloadAfterBadOtpRunnable(this);
                    Handler reloadHandler = new Handler(Looper.getMainLooper());
                    reloadHandler.postDelayed(reloadTask, 1000);

                    ClearFlagRunnable reloadTask2 = new ClearFlagRunnable(this);
                    reloadHandler = new Handler(Looper.getMainLooper());
                    reloadHandler.postDelayed(reloadTask2, 61500);
                    return;
                }
            }
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(
            final WebView view,
            final WebResourceRequest request, WebResourceErrorCompat error) {
        fragment.clearReloadOnResume();

        // With mainFrameErrorsOnly set, subresource errors are not reported
        boolean shouldReport = (fragment.mainFrameErrorsOnly
                ? request.getUrl().toString().equals(view.getUrl())
                && WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE")
                && WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION")
                : WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE")
                && WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION"));

        // Errors are reported only when the WebView can give the code and description; with
        // mainFrameErrorsOnly set, the failing request must also be the page's own URL.
        if (shouldReport) {
            // Reuses the legacy handler so both callback forms follow one error path.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                    request.getUrl().toString());
        }

        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String f = fragment.pageUrl;
        fragment.clearReloadOnResume();

        if ( url.contains(fragment.errorPageData) ) {
            super.onPageFinished(view, url);
            return;
        }

        fragment.hideProgress();

        // A completed load resets forbiddenRetry, which allows the 403 reload again.
        fragment.forbiddenRetry = false;

        if ( reloadHandler != null && reloadRunnable != null ) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }

        // A finish that follows an overridden URL changes no state and notifies no listener.
        if ( urlOverridden ) {
            urlOverridden = false; // reset before return!
            return;
        }

        // Only the first finished URL is kept as initialUrl.
        if ( fragment.initialUrl == null ) {
            fragment.initialUrl = url;
        }

        if ( !fragment.ignoreLoadResult ) {
            if ( !WebPageFragment.loadCancelled ) {
                // Success needs a live WebView, a state other than 0 or -1, and an attached
                // fragment; once an error has set -1, the page counts as failed here.
                if (fragment.webView != null && fragment.loadState != 0 && fragment.loadState != -1 && !fragment.detached) {
                    fragment.loadState = 3;
                    WebPageFragment.notifyPageLoaded(fragment);
                } else {
                    fragment.loadState = -1;

                    Log.e("WebPageFragment", "page load failed. the net missing...");

                    fragment.showError(null);
                }
            } else {
                Log.e("WebPageFragment", "page load cancelled.");

                fragment.loadState = -1;

                fragment.showError(null);
            }
        }

        super.onPageFinished(view, url);

        if ( fragment.pageLoadListener != null ) {
            // The listener receives 3 after success and -1 after a failure or cancel; with
            // ignoreLoadResult set, the state is passed on unchanged.
            fragment.pageLoadListener.onLoadFinished(fragment.loadState);
        }

        fragment.retryCount = PaymentManager.getInstance().getRetryCount();

        fragment.rootLayout.invalidate();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view,
                                    WebResourceRequest request, WebResourceResponse errorResponse) {
        fragment.clearReloadOnResume();

        // With mainFrameErrorsOnly set, subresource errors are ignored
        if (!fragment.mainFrameErrorsOnly
                || request.getUrl().toString().equals(view.getUrl())) {
            // HTTP status codes take the same path, so a 403 on the main page can trigger the
            // delayed reload.
            onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(),
                    request.getUrl().toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL primary error code is reported as the error code, with an empty failing URL; the
        // super call then runs WebViewClient's default handling, which cancels the request.
        onReceivedError(view, error.getPrimaryError(), "SSL ERROR", "");
        super.onReceivedSslError(view, handler, error);
    }

    // Support WebView Renderer Crashes
    // API Level >= 26 -> Android 8.0 (Oreo)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Only a renderer killed by the system (didCrash false) is replaced. The new CustomWebView
        // goes in at the old index with the old layout params and reloads from state 1. After a real
        // crash the dead view is removed and destroyed. Returning true means the old view must not be used again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ( !detail.didCrash() ) {
                Log.e("WebPageFragment", "System killed the WebView rendering process to reclaim memory. Recreating...");

                try {
                    if ( fragment.rootLayout != null ) {
                        fragment.webView = fragment.rootLayout.findViewById(R.id.webView);
                        if (fragment.webView.getLayoutParams() != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            // If the dead view is not a direct child of rootLayout, indexOfChild
                            // gives -1 and addView appends the new view at the end.
                            int index = fragment.rootLayout.indexOfChild(view);
                            ((ViewGroup) view.getParent()).removeView(view);
                            view.destroy();

                            fragment.webView = new CustomWebView(fragment.rootLayout.getContext());
                            fragment.webView.setId(R.id.webView);
                            fragment.rootLayout.addView(fragment.webView, index);
                            fragment.webView.setLayoutParams(layoutParams);
                            fragment.setupWebView(fragment.webView);

                            fragment.loadState = 1;
                            fragment.loadPage();
                        }
                    }
                } catch ( Exception ex ) {
                    Log.e("WebPageFragment", "Exception in recreating webview", ex);
                }
            } else {
                if ( view.getParent() != null ) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.destroy();
                if ( fragment.webView == view ) {
                    fragment.webView = null;
                }
            }
        }

        // Logged on every path, including the recreation path and API levels below 26.
        Log.e("WebPageFragment", "The WebView rendering process crashed!");

        return true; // The host application will not crash
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // On API 24 and up the WebView calls this form; the String form below serves older
        // devices.
        String uri = request.getUrl().toString();

        // Navigation to the error page is never intercepted.
        if ( uri.contains(fragment.errorPageData) ) {
            return false;
        }

        urlOverridden = fragment.handleUrl(uri);

        if ( urlOverridden ) {
            return urlOverridden;
        }

        // A URL that handleUrl declines is loaded by the WebView and marks the load as started
        // with state 2.
        fragment.loadState = 2;

        return urlOverridden;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Marks every URL as overridden whatever handleUrl returns, so the next page finish skips
        // its state update.
        urlOverridden = true;

        return fragment.handleUrl(url);
    }
}
