/*
 * Handles a web page's request for geolocation permission by asking the user in a dialog. The
 * answer goes back to the WebView callback, and it is never remembered for later requests.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient2 extends WebChromeClient {
    private final WebExternalPageFragment fragment;

    GeolocationChromeClient2(WebExternalPageFragment webExternalPageFragment) {
        this.fragment = webExternalPageFragment;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        Activity activity = this.fragment != null ? this.fragment.getActivity() : null;
        // When there is no live activity to show a dialog in, the request is denied at once so the
        // page is not left waiting.
        if (activity == null || activity.isFinishing()) {
            callback.invoke(str, false, false);
            return;
        }
        // OK grants the request, while Cancel or dismissing the dialog denies it. In every case
        // the false third argument keeps the decision from being stored.
        new AlertDialog.Builder(activity)
                .setMessage(str)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(str, true, false))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(str, false, false))
                .setOnCancelListener(dialog -> callback.invoke(str, false, false))
                .show();
    }
}
