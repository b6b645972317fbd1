/*
 * Answers web page location-permission prompts for the external web page fragment. Permission is
 * granted only when the requesting origin has the same host as the fragment's home page URL, and
 * the answer is not remembered by the web view.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationWebChromeClient extends WebChromeClient {
    private final WebExternalPageFragment fragment;

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
        String homePageUrl = fragment != null ? fragment._homePageUrl : null;
        boolean allow = s != null && homePageUrl != null && isSameHost(s, homePageUrl);
        callback.invoke(s, allow, false);
    }

    static boolean isSameHost(String origin, String url) {
        String originHost = Uri.parse(origin).getHost();
        String urlHost = Uri.parse(url).getHost();
        return originHost != null && originHost.equalsIgnoreCase(urlHost);
    }

    GeolocationWebChromeClient(WebExternalPageFragment webExternalPageFragment) {
        this.fragment = webExternalPageFragment;
    }
}
