/*
 * Base screen for pages shown in an embedded web view; subclasses supply onWebViewReady. onCreate
 * configures the view with a custom user agent, JavaScript, storage, cookies and the page and
 * chrome clients, and loadUrl sends that same user agent as a header. showWebView and
 * showErrorView swap the two views, and ErrorReceiver fills in the error text. onDestroy cancels
 * the pending timeout, unregisters that receiver and clears all cookies.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.AppInfo;
import api.PaymentManager;

import java.util.HashMap;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.utils.LoadingAnimator;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends AppCompatActivity
{
    /**
     * Set in onCreate. showWebView and showErrorView use both views without a null check, so they
     * must not run before onCreate.
     */
    WebView webView;
    TextView errorView;

    boolean loading = true;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity;
     * timeoutTask is removed from it in onDestroy.
     */
    Handler handler = new Handler();
    Runnable timeoutTask = new TimeoutRunnable(this);

    LoadingAnimator progressIndicator = null;

    /**
     * Created in the constructor with this activity, and unregistered from the local broadcast
     * manager in onDestroy.
     */
    private BroadcastReceiver errorReceiver;

    public WebViewActivity()
    {
        this.errorReceiver = new ErrorReceiver(this);
    }

    @Override
    protected void onDestroy()
    {
        // A load timeout still pending must not touch the destroyed web view.
        handler.removeCallbacks(timeoutTask);
        LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext())
            .unregisterReceiver(errorReceiver);

        // From API 22, cookies are removed and flushed through CookieManager alone. Older versions
        // wrap the removal in CookieSyncManager and sync afterwards, so the removal is written
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

        super.onDestroy();
    }

    static void reloadWebView(final WebViewActivity activity)
    {
        if (activity.webView != null)
        {
            // Posts ReloadRunnable to the UI thread, so it can be called from any thread. Nothing
            // happens while the web view is null.
            activity.runOnUiThread(new ReloadRunnable(activity));
        }
    }

    static void showWebView(WebViewActivity instance)
    {
        instance.errorView.setVisibility(View.GONE);
        instance.webView.setVisibility(View.VISIBLE);
    }

    static void showErrorView(WebViewActivity instance)
    {
        instance.webView.setVisibility(View.GONE);
        instance.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    String url;

    public abstract void onWebViewReady();

    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit_card);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        ImageView progress = (ImageView)findViewById(R.id.payiqProgress);
        progressIndicator = new LoadingAnimator(getApplicationContext(), progress);

        errorView = (TextView)findViewById(R.id.webErrorView);
        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new PageWebViewClient(this));

        // The agent is "name/version (Android/os version)", built from two constant strings and
        // AppInfo.osVersion. loadUrl builds the same string for its header.
        String userAgent = String.format("%s/%s (Android/%s)", "iQ-Tickets", "3.1.2", AppInfo.osVersion);
        webView.getSettings().setUserAgentString(userAgent);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Mixed-content mode and third-party cookies are set only on API 21 and above, where these
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.clearFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setWillNotCacheDrawing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setAcceptCookie(true);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new ProgressChromeClient(this));

        // The drawing-cache and geolocation-path calls run only up to API 24, with the path set to
        // the app's files directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
        {
            webView.setAlwaysDrawnWithCacheEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        }

        webView.requestFocus(View.FOCUS_DOWN);
	}

    public void loadUrl(String url)
    {
        Map<String, String> headers = new HashMap<>();

        headers.put("User-Agent", String.format("%s/%s (Android/%s)",
                "iQ-Tickets",
                "3.1.2",
                AppInfo.osVersion));
        // Extra headers given to loadUrl apply to this request only. Later navigations rely on the
        // user agent set in the settings in onCreate.
        webView.loadUrl(url, headers);
    }
}
