/*
 * Reloads the WebExternalPageFragment by calling its refresh method for any broadcast it receives,
 * without looking at the intent.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final WebExternalPageFragment fragment;

    RefreshReceiver(WebExternalPageFragment webExternalPageFragment) {
        this.fragment = webExternalPageFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.refresh();
    }
}
