/*
 * Hosts the payment page in a WebView with a fixed FareClient user agent, JavaScript, DOM and
 * database storage, and third-party cookies accepted. PaymentWebViewClient and
 * PaymentWebChromeClient are attached to handle page events. loadUrl may be called before the view
 * exists; the URL is then held as pending and loaded once onCreateView has set up the WebView.
 * onDestroy removes all cookies from the app-wide CookieManager.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import api.AppInfo;

public class WebPaymentFragment extends androidx.fragment.app.Fragment
{

    private WebView webView;
    private TextView offlineErrorText;
    LinearLayout progressIndicatorView;
    ProgressBar progressIndicator;
    /**
     * Static, so every instance shares it. It is empty until the first onCreateView in the
     * process, and loadUrl sends its current value as the User-Agent header.
     */
    private static String userAgent = "";
    boolean isFirstLoad;
    /**
     * Only the latest URL passed to loadUrl before the view exists is kept.
     */
    private String pendingUrl;

    public WebPaymentFragment()
    {
        isFirstLoad = true;
        pendingUrl = "";
    }

    /**
     * These static helpers swap between the WebView and the offline error text, and both views
     * must already be created.
     */
    static void showWebView(WebPaymentFragment webpaymentfragment)
    {
        webpaymentfragment.offlineErrorText.setVisibility(View.GONE);
        webpaymentfragment.webView.setVisibility(View.VISIBLE);
    }

    static void showOfflineView(WebPaymentFragment webpaymentfragment)
    {
        webpaymentfragment.webView.setVisibility(View.GONE);
        webpaymentfragment.offlineErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy()
    {
        FragmentActivity fragmentactivity;
        progressIndicator = null;
        fragmentactivity = getActivity();
        // From API 22, cookies are removed and flushed directly. Older versions remove all cookies
        // and session cookies between a CookieSyncManager start and sync.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            CookieSyncManager cookiesyncmanager = CookieSyncManager.createInstance(fragmentactivity);
            cookiesyncmanager.startSync();
            CookieManager cookiemanager = CookieManager.getInstance();
            cookiemanager.removeAllCookie();
            cookiemanager.removeSessionCookie();
            cookiesyncmanager.stopSync();
            cookiesyncmanager.sync();
        }
        super.onDestroy();
    }

    public void loadUrl(String s)
    {
        HashMap hashmap = new HashMap();
        // The User-Agent header is sent with each load as well as set on the WebView settings.
        hashmap.put("User-Agent", WebPaymentFragment.userAgent);
        if(webView == null)
            pendingUrl = s;
        else
            webView.loadUrl(s, hashmap);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        super.onCreate(bundle);
        viewgroup = (ViewGroup)layoutinflater.inflate(net.payiq.tickets.R.layout.fragment_webpayment, viewgroup, false);
        progressIndicator = viewgroup.findViewById(net.payiq.tickets.R.id.progressIndicator);
        progressIndicatorView = viewgroup.findViewById(net.payiq.tickets.R.id.progressIndicatorView);
        progressIndicator.setMax(100);
        progressIndicator.setProgress(0);
        progressIndicatorView.setVisibility(View.VISIBLE);
        offlineErrorText = viewgroup.findViewById(net.payiq.tickets.R.id.offlineViewErrorTxt);
        webView = viewgroup.findViewById(net.payiq.tickets.R.id.webView);
        // With an androidVersion of 13, the agent reads "FareClient/3.1.2 (Android/13)".
        userAgent = String.format("%s/%s (Android/%s)", new Object[] {
            "FareClient", "3.1.2", AppInfo.androidVersion
        });
        webView.setWebViewClient(new PaymentWebViewClient(this));
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // On API 21 and up, compatibility mode lets a secure page load some insecure content.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.clearFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Up to API 24 only, the drawing cache stays on and the geolocation database is placed in
        // the app's files directory.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N)
        {
            webView.setWillNotCacheDrawing(false);
            webView.setAlwaysDrawnWithCacheEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager cookiemanager = CookieManager.getInstance();
            // Third-party cookies are enabled for this WebView only on API 21 and up, where the
            // setting exists.
            cookiemanager.setAcceptThirdPartyCookies(webView, true);
            cookiemanager.setAcceptCookie(true);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new PaymentWebChromeClient(this));
        webView.requestFocus(View.FOCUS_DOWN);
        // Now that webView is set, loadUrl loads the pending URL at once instead of storing it
        // again.
        if(!pendingUrl.isEmpty())
            loadUrl(pendingUrl);
        return viewgroup;
    }
}
