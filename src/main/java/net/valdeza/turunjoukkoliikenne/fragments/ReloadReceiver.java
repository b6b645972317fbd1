/*
 * Reloads the page of the WebExternalPageFragment for any broadcast it receives, passing null to
 * reloadPage.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final WebExternalPageFragment fragment;

    ReloadReceiver(WebExternalPageFragment webExternalPageFragment) {
        this.fragment = webExternalPageFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WebExternalPageFragment.reloadPage(this.fragment, null);
    }
}
