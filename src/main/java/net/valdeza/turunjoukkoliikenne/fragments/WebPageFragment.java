package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ValueUtils;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseTicketFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.tickets.R;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A tab page that shows one of the shop's web pages. The page is named by the "command" argument
 * (with optional "command_params") under the shop's base URL, and "set_user_login" adds the
 * consumer's login part. WebPageViewClient drives loadState: 1 requested, 2 loading, 3 loaded,
 * -1 failed, 0 stopped.
 */
public class WebPageFragment extends BaseTicketFragment {

    /** Listener told of the page status: 3 (loaded) goes to onFinalStatus, others to onStatus. */
    public interface StatusListener {
        void onStatus(int status);

        void onFinalStatus(int status);
    }

    static boolean loadCancelled = false;

    ViewGroup rootLayout = null;
    CustomWebView webView = null;
    private ProgressBar progressView = null;
    private TextView errorView = null;

    String pageUrl = null;
    String initialUrl = null;
    String loginMode = "NO_LOGIN";
    int loadState = 0;
    int retryCount = 0;
    boolean loadTimeoutEnabled = true;
    boolean mainFrameErrorsOnly = true;
    boolean ignoreLoadResult = false;
    boolean forbiddenRetry = false;
    boolean reloadingAfterBadOtp = false;
    boolean loadingStalled = false;
    boolean detached = false;
    private boolean reloadOnResume = false;
    final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();

    /** The page shown in place of a page that failed; WebPageViewClient recognises it by content. */
    String errorPageData = "<html><body></body></html>";

    PageLoadListener pageLoadListener = null;
    StatusListener statusListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean("set_user_login", false)) {
            loginMode = "USER_LOGIN";
        }
        errorPageData = "<html><body><p>" + getString(R.string.webview_connection_failure_text) + "</p></body></html>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_webpage, container, false);
        webView = rootLayout.findViewById(R.id.webView);
        progressView = rootLayout.findViewById(R.id.webProgress);
        errorView = rootLayout.findViewById(R.id.webErrorText);
        setupWebView(webView);
        loadState = 1;
        loadPage();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A page still loading when the tab goes away is loaded again when it comes back.
        if (loadState == 2) {
            reloadOnResume = true;
        }
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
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

    /**
     * Sets the clients and settings of a (new) web view of this page.
     */
    void setupWebView(CustomWebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setDatabaseEnabled(true);
        view.getSettings().setGeolocationEnabled(true);
        view.setWebViewClient(new WebPageViewClient(this));
        view.setWebChromeClient(new GeolocationChromeClient(this));
    }

    /**
     * The page's URL: command and command_params, plus the consumer's login part in USER_LOGIN
     * mode.
     */
    String buildPageUrl() {
        Bundle args = getArguments();
        String command = args != null ? args.getString("command", "") : "";
        String params = args != null ? args.getString("command_params") : null;
        return shopPageUrl(command, params, "USER_LOGIN".equals(loginMode));
    }

    /**
     * A shop page's URL: base URL / command / params, plus the consumer's login part when asked
     * for, with the placeholders filled.
     */
    static String shopPageUrl(String command, String params, boolean userLogin) {
        StringBuilder url = new StringBuilder(PaymentManager.getInstance().getBaseUrl());
        url.append("/").append(command);
        if (params != null && params.length() > 0) {
            url.append("/").append(params);
        }
        if (userLogin) {
            url.append("/{login}");
        }
        return ValueUtils.fillUrl(url.toString(), PaymentManager.getInstance().getLanguages());
    }

    /**
     * Loads the page into the web view; without a view it is loaded once the view exists.
     */
    void loadPage() {
        pageUrl = buildPageUrl();
        if (webView == null) {
            reloadOnResume = true;
            return;
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        loadCancelled = false;
        webView.loadUrl(pageUrl);
    }

    /**
     * Builds the URL again (the login may have changed) and loads it.
     */
    public void reload() {
        loadState = 1;
        loadPage();
    }

    /**
     * Loads the page shown now once more, or the whole page when nothing was shown yet.
     */
    public void reloadPage() {
        if (webView != null && webView.getUrl() != null && !webView.getUrl().contains(errorPageData)) {
            loadState = 1;
            webView.reload();
        } else {
            reload();
        }
    }

    public void resetScroll() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    public void setCallback(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    public void setTermsListener(StatusListener listener) {
        this.statusListener = listener;
    }

    void clearReloadOnResume() {
        reloadOnResume = false;
    }

    void updateProgressView() {
        if (progressView != null && getArguments() != null && !getArguments().getBoolean("hide_progress", false)) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the connection error text; a detail, when given, is logged.
     */
    void showError(String detail) {
        if (detail != null) {
            Log.e("WebPageFragment", "showError " + detail);
        }
        hideProgress();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a link the page leads to. A link to another host opens outside the app; a link of
     * the page's own host stays in the web view (false).
     */
    boolean handleUrl(String url) {
        String host = Uri.parse(url).getHost();
        String ownHost = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        if (host == null || host.equalsIgnoreCase(ownHost)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("WebPageFragment", "No activity for " + url, e);
        }
        return true;
    }

    /**
     * Shows the tickets list: the main screen takes this like a completed purchase.
     */
    void viewTransportTicketsInList(String productId) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
        if (productId != null) {
            intent.putExtra("WebShopFragment.PURCHASE_PRODUCT_ID", productId);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    static void notifyPageStarted(WebPageFragment fragment) {
        if (fragment.errorView != null) {
            fragment.errorView.setVisibility(View.GONE);
        }
        if (fragment.pageLoadListener != null) {
            fragment.pageLoadListener.onLoadStarted(fragment.loadState);
        }
        new Handler(Looper.getMainLooper()).post(new StatusCallbackRunnable(fragment, 2));
    }

    static void notifyPageLoaded(WebPageFragment fragment) {
        fragment.hideProgress();
        new Handler(Looper.getMainLooper()).post(new StatusCallbackRunnable(fragment, 3));
    }

    /**
     * Called by the progress poller while a page loads: the progress view stays shown.
     */
    static void onProgressCheck(WebPageFragment fragment) {
        fragment.updateProgressView();
    }

    /**
     * Loads the page again from the start; after a rejected one-time login the retry is marked so
     * a second rejection is not retried.
     */
    static void restartLoad(WebPageFragment fragment, boolean afterBadLogin) {
        if (afterBadLogin) {
            fragment.forbiddenRetry = true;
        }
        fragment.reload();
    }
}
