/*
 * Handles the RELOAD_WEBSHOP broadcast. An existing shop fragment refreshes its items, with extra
 * WebPageFragment reload steps around that refresh. Without a shop fragment, the activity's
 * reloadTransactions flag is set instead.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.valdeza.turunjoukkoliikenne.fragments.WebPageFragment;

class WebShopReloadReceiver extends BroadcastReceiver {
    final MainActivity activity;

    WebShopReloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("RELOAD_WEBSHOP")) {
            // With a shop fragment, a WebPageFragment reloads before the refresh and also reloads its
            // page.
            if (activity.getShopFragment() != null) {
                if (activity.getShopFragment() instanceof WebPageFragment) {
                    ((WebPageFragment) activity.getShopFragment()).reload();
                }
                activity.getShopFragment().refreshItems();
                if (activity.getShopFragment() instanceof WebPageFragment) {
                    ((WebPageFragment) activity.getShopFragment()).reloadPage();
                }
            } else {
                // This branch only sets the flag; no reload starts here.
                activity.reloadTransactions = true;
            }
        }
    }
}
