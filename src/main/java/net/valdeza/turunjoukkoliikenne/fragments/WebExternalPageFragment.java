package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ValueUtils;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseTicketFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.tickets.R;

import java.util.ArrayList;

/**
 * Shows a web page outside the shop pages: the "target_url" argument, or a shop page named by
 * "command" / "command_params", or HTML handed in with loadHtml. WebPageClient drives loadState:
 * 2 loading, 3 loaded, -1 failed, 0 stopped.
 */
public class WebExternalPageFragment extends BaseTicketFragment {

    static boolean loadCancelled = false;

    ViewGroup rootLayout = null;
    CustomWebView webView = null;
    private ProgressBar progressView = null;
    private TextView errorView = null;

    String url = null;
    String _homePageUrl = null;
    String initialUrl = null;
    int loadState = 0;
    long loadStartTime = 0;
    boolean loadingEnabled = true;
    boolean loadFailed = false;
    boolean loadStalled = false;
    boolean mainFrameOnly = true;
    final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();
    WebPageListener pageListener = null;
    private boolean handleExternalLinks = false;
    private boolean hideProgress = false;
    private String pendingHtml = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_webpage, container, false);
        webView = rootLayout.findViewById(R.id.webView);
        progressView = rootLayout.findViewById(R.id.webProgress);
        errorView = rootLayout.findViewById(R.id.webErrorText);
        errorView.setOnClickListener(new ButtonClickListener(this));
        setupWebView(webView);

        Bundle args = getArguments();
        if (args != null) {
            hideProgress = args.getBoolean("hide_progress", false);
            url = args.getString("target_url");
            if (url == null && args.getString("command") != null) {
                url = WebPageFragment.shopPageUrl(args.getString("command"), args.getString("command_params"),
                        args.getBoolean("set_user_login", false));
            } else if (url != null) {
                url = ValueUtils.fillUrl(url, PaymentManager.getInstance().getLanguages());
            }
        }
        _homePageUrl = url;
        if (pendingHtml != null) {
            loadHtml(pendingHtml);
        } else if (url != null) {
            loadState = 1;
            webView.loadUrl(url);
        }
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    void setupWebView(CustomWebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setGeolocationEnabled(true);
        view.setWebViewClient(new WebPageClient(this));
        view.setWebChromeClient(new GeolocationWebChromeClient(this));
    }

    public WebView getWebView() {
        return webView;
    }

    public void setPageListener(WebPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * With external links handled, a link the page leads to goes through openRoute.
     */
    public void setHandleExternalLinks(boolean handle) {
        this.handleExternalLinks = handle;
    }

    /**
     * Marks the page as the one on screen; an inactive page that failed is loaded again once it
     * becomes active.
     */
    public void setActive(boolean active) {
        onVisibilityChanged(active);
    }

    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible && loadState == -1) {
            refresh();
        }
    }

    /**
     * Shows HTML the caller already holds instead of a URL.
     */
    public void loadHtml(String html) {
        if (webView == null) {
            pendingHtml = html;
            return;
        }
        pendingHtml = null;
        loadState = 1;
        webView.loadDataWithBaseURL(PaymentManager.getInstance().getBaseUrl(), html, "text/html", "UTF-8", null);
    }

    /**
     * Shows the web view and hides the progress and error views.
     */
    public void showContent() {
        onLoadingStopped();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the page again from its address.
     */
    public void refresh() {
        reloadPage(this, null);
    }

    /**
     * Loads the start page again (the page may have followed a link since) and scrolls to its top.
     */
    public void resetScroll() {
        reloadPage(this, _homePageUrl);
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    /** The retry click on the error view. */
    void onButtonClick() {
        refresh();
    }

    void runJavascript(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    void onLoadingStarted() {
        loadFailed = false;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (progressView != null && !hideProgress) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    void onLoadingStopped() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    void showError(String detail) {
        if (detail != null) {
            Log.e("WebExternalPageFragment", "showError " + detail);
            loadFailed = true;
        }
        onLoadingStopped();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a link the page leads to (split at "/"); true when the fragment handled it.
     */
    boolean handleUrlParts(String[] parts) {
        if (handleExternalLinks) {
            return openRoute(parts);
        }
        return false;
    }

    /**
     * Opens a link outside the page; this page keeps every link in the web view.
     */
    protected boolean openRoute(String[] viewIds) {
        return false;
    }

    static void handlePageLoaded(WebExternalPageFragment fragment) {
        fragment.showContent();
    }

    static void updateProgress(WebExternalPageFragment fragment) {
        if (fragment.progressView != null && !fragment.hideProgress) {
            fragment.progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the fragment's page again, or the given URL instead when one is passed.
     */
    static void reloadPage(WebExternalPageFragment fragment, String newUrl) {
        if (newUrl != null) {
            fragment.url = newUrl;
        }
        loadCancelled = false;
        if (fragment.webView != null && fragment.url != null) {
            fragment.loadState = 1;
            fragment.webView.loadUrl(fragment.url);
        }
    }
}
