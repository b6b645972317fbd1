/*
 * Watches page loads in a WebExternalPageFragment's WebView and writes the outcome back into the
 * fragment as loadState codes: 2 when a page starts, 3 when it loads, -1 on failure, cancellation
 * or a blank page. onPageStarted schedules a ProgressPollingTask on the main looper, and both
 * onPageFinished and the error path remove it. Every error callback funnels into the four-argument
 * onReceivedError, which drops sub-frame and ignored codes before calling fragment.showError.
 * Navigations go to fragment.handleUrlParts as slash-separated parts. The redirecting flag set
 * there makes the next onPageFinished return early, or is cleared by the next onPageStarted. A
 * lost render process gets the WebView rebuilt in place.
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.tickets.R;

public class WebPageClient extends WebViewClient {

    final WebExternalPageFragment fragment;
    /**
     * Replaced on each started load, so only the latest poll can still be removed.
     */
    Handler handler = null;
    private Runnable timeoutTask = null;
    /**
     * Reset to false and 0 each time a load starts with loading enabled.
     */
    boolean timedOut = false;
    int errorCount = 0;
    long loadStartTime = 0;
    private boolean redirecting = false;

    @Override
    public void onPageFinished(WebView view, String url) {
        this.fragment.onLoadingStopped();
        // Stops the progress poll once the page is done.
        if (this.handler != null && this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }

        // A finished blank page counts as failed and skips the rest, including the listener and
        // the timestamp below.
        if(url.equals("about:blank")) {
            fragment.loadState = -1;
            return;
        }
        // The finish that follows an intercepted navigation is skipped once.
        if(redirecting) {
            redirecting = false;
            return;
        }

        // Only the first finished URL is kept.
        if(fragment.initialUrl == null) {
            fragment.initialUrl = url;
        }

        // Success needs an existing WebView, a state other than 0 or -1, and no loadFailed flag;
        // any other outcome sets -1 and shows the error view.
        if( !WebExternalPageFragment.loadCancelled ) {
            if (fragment.webView != null &&
                    fragment.loadState != 0 &&
                    fragment.loadState != -1 &&
                    !fragment.loadFailed) {
                fragment.loadState = 3;
                WebExternalPageFragment.handlePageLoaded(fragment);
            } else {
                fragment.loadState = -1;

                Log.e("WebExternalPageFragment", "page load failed. the net missing...");
                fragment.showError(null);
            }
        } else {
            Log.e("WebExternalPageFragment", "page load cancelled.");
            fragment.loadState = -1;
            fragment.showError(null);
        }
        super.onPageFinished(view, url);

        // After a successful load of a page whose owner URL contains "digitransit", a style rule
        // is injected that hides elements with the logo class.
        if(fragment.pageListener != null) {
            WebPageListener listener = fragment.pageListener;
            int status = fragment.loadState;
            RouteMapListener mapListener = (RouteMapListener) listener;
            try {
                // hide the page logo on digitransit maps
                if (status == 3 && mapListener.owner.url.contains("digitransit")) {
                    mapListener.owner.runJavascript("var styleEl = document.createElement('style'), styleSheet;\n            document.head.appendChild(styleEl);\n            styleSheet = styleEl.sheet;\n            styleSheet.insertRule('.logo { display:none; max-width:0px; max-height:0px; }', 0);");
                }
            } catch (Exception e) {
                Log.e("MapWebFragment", "Exception with javascript", e);
            }
        }
        // Uses the PaymentManager clock, which is separate from this client's own uptime-based
        // loadStartTime.
        fragment.loadStartTime = PaymentManager.getInstance().getCurrentTime();
        fragment.rootLayout.invalidate();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String cachedUrl = fragment.url;
        // With loading disabled the load is stopped, but the fragment is still told loading
        // started and state still becomes 2; only the poll below is skipped.
        if( !fragment.loadingEnabled ) {
            view.stopLoading();
        }
        fragment.onLoadingStarted();
        // A start after an intercepted navigation cancels the old poll before a new one is
        // scheduled.
        if(redirecting) {
            redirecting = false;
            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }

        fragment.loadState = 2;
        super.onPageStarted(view, url, favicon);

        if(fragment.loadingEnabled) {
            this.loadStartTime = SystemClock.uptimeMillis();
            this.errorCount = 0;
            this.timedOut = false;

            // The first poll runs 10 ms after the page starts.
            this.handler = new Handler(Looper.getMainLooper());
            this.timeoutTask = new ProgressPollingTask(this);
            this.handler.postDelayed(this.timeoutTask, 10L);
        }
    }

    protected WebPageClient(WebExternalPageFragment fragment1) {
        super();
        this.fragment = fragment1;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("WebExternalPageFragment", "onReceivedError " + fragment.url + " load failed. errorCode = " + errorCode + " description " + description);

        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        fragment.onLoadingStopped();

        // In main-frame-only mode, errors for any URL other than the view's current one go only to
        // the base class.
        if( fragment.mainFrameOnly && !failingUrl.equals(view.getUrl() ) ) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            return;
        }

        // Codes in the fragment's ignore list are passed to the base class with no error shown.
        for (Integer ignoredCode : fragment.ignoredErrorCodes) {
            if (errorCode == ignoredCode.intValue()) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
            }
        }

        Log.e("WebExternalPageFragment", "ERROR : "  + errorCode + " " + description );
        // State 0 is left as it is; any other state becomes -1. The error view is shown in every
        // case that gets past the filters, cancelled loads included.
        if( !WebExternalPageFragment.loadCancelled ) {
            if( fragment.loadState != 0 ) {
                fragment.loadState = -1;
                Log.e("WebExternalPageFragment", "page load failed.");
            } else {
                Log.e("WebExternalPageFragment", "page load failed. the net missing...");
            }
        }

        fragment.showError( errorCode + " " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // In main-frame-only mode, the error is forwarded only when the request URL equals the
        // view's URL and that URL is not about:blank.
        if( fragment.mainFrameOnly ) {
            int errorCode = error.getErrorCode();
            String description = error.getDescription().toString();
            String details = " url is : " + request.getUrl() + " view url was : " + view.getUrl();
            if (request.getUrl().toString().equals(view.getUrl()) && !view.getUrl().equals("about:blank")) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        } else {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
        // The base class is called only for sub-frame requests.
        if (!request.isForMainFrame()) {
            super.onReceivedError(view, request, error);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP failures reuse the error path with the status as the code: 404 with reason "Not
        // Found" is shown as "404 Not Found".
        if( fragment.mainFrameOnly ) {
            String message = "ERROR: in url " + request.getUrl();
            if (request.getUrl().toString().equals(view.getUrl())) {
                onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
        } else {
            onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @TargetApi(23)
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling rejects the certificate and stops the load; the primary SSL error code is
        // then reported with the description "SSL ERROR".
        handler.cancel();
        onReceivedError(view, error.getPrimaryError() , "SSL ERROR", error.getUrl());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
            // Renderer was killed because the system ran out of memory.
            // The app can recover gracefully by creating a new WebView instance
            // in the foreground.
            Log.e("WebExternalPageFragment", "System killed the WebView rendering process " +
                    "to reclaim memory. Recreating...");
        }
        Log.e("WebExternalPageFragment", "The WebView rendering process crashed!");
        // The WebView is found again, its layout params and child index are kept, and the old one
        // is removed and destroyed. A new CustomWebView with the same id takes its place and goes
        // through setupWebView. This runs only when the fragment still holds a WebView.
        try {
            if (fragment.webView != null) {
                fragment.webView = (CustomWebView) fragment.rootLayout.findViewById(R.id.webView);
                ViewGroup.LayoutParams lp = fragment.webView.getLayoutParams();
                int indexWeb = fragment.rootLayout.indexOfChild(fragment.webView);
                fragment.rootLayout.removeView(fragment.webView);
                fragment.webView.destroy();
                fragment.webView = null;

                fragment.webView = new CustomWebView(fragment.rootLayout.getContext());
                fragment.webView.setId(R.id.webView);
                fragment.rootLayout.addView(fragment.webView, indexWeb);
                fragment.webView.setLayoutParams(lp);
                fragment.setupWebView(fragment.webView);
            }
        } catch (Exception e) {
            Log.e("WebExternalPageFragment", "Exception in recreating webview", e );
        }

        // Returning true tells the system the app handled the lost renderer, so the app process is
        // not ended with it.
        return true;
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Marks the navigation so the next onPageFinished is skipped.
        redirecting = true;
        if(!request.isRedirect()) {
            String[] splitSchema = url.split("/");
            return fragment.handleUrlParts(splitSchema);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The older overload cannot tell redirects apart, so every URL goes to handleUrlParts.
        String[] splitSchema = url.split("/");
        redirecting = true;
        return fragment.handleUrlParts(splitSchema);
    }

}
