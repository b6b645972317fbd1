package net.valdeza.turunjoukkoliikenne.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import api.PaymentManager;

/**
 * The terms-of-use page, shown inside the terms screens. The arguments name the page ("command",
 * e.g. "license") and its language ("command_params"); the page is the backend's terms page. The
 * listener set with setTermsListener is told when loading starts (loadState 1) and when it ends
 * (3 after success, -1 after a failure), so the screens enable their accept checkbox only once the
 * terms were shown.
 */
public class TermsFragment extends Fragment {

    private PageLoadListener termsListener;

    private WebView webView;

    /** 0 before loading, 1 while loading, 3 loaded, -1 failed. */
    int loadState = 0;

    public TermsFragment() {
        // Required empty public constructor
    }

    public void setTermsListener(PageLoadListener listener) {
        this.termsListener = listener;
    }

    /**
     * The terms page address: the backend's base address with "terms", the language as the "lang"
     * query parameter when the arguments give one.
     */
    String getTermsUrl() {
        String base = PaymentManager.getInstance().getBaseUrl();
        if (base == null) {
            base = "";
        }
        String url = base.endsWith("/") ? base + "terms" : base + "/terms";
        Bundle args = getArguments();
        String language = args != null ? args.getString("command_params", "") : "";
        if (language != null && !language.isEmpty()) {
            url = url + "?lang=" + language;
        }
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadState = 1;
                if (termsListener != null) {
                    termsListener.onLoadStarted(loadState);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A failed load keeps its -1; only a load still running counts as a success.
                if (loadState == 1) {
                    loadState = 3;
                }
                if (termsListener != null) {
                    termsListener.onLoadFinished(loadState);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request == null || request.isForMainFrame()) {
                    loadState = -1;
                }
            }
        });
        webView.loadUrl(getTermsUrl());
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView = null;
        }
        super.onDestroyView();
    }
}
