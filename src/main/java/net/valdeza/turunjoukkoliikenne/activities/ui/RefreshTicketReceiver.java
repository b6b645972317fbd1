/*
 * Listens for the refresh-ticket broadcast and passes its extras to MainActivity. It stores the
 * fast-login flag on the activity, then runs handleTransaction with the cache-policy string and
 * that flag. After that, it optionally reselects the products tab. Broadcasts with any other
 * action, or with no action, are ignored.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshTicketReceiver
extends BroadcastReceiver {
    final MainActivity activity;

    RefreshTicketReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("ProductsListFragment.ACTION_ON_REFRESH_TICKET")) {
            boolean bl = intent.getBooleanExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", false);
            // Stored on the activity before handleTransaction, which is also given the value; a
            // missing extra gives false.
            this.activity.fastLogin = intent.getBooleanExtra("ProductsListFragment.REFRESH_VIEW_ID", false);
            // getStringExtra returns null when the extra is absent, so handleTransaction can
            // receive null.
            String string2 = intent.getStringExtra("ProductsListFragment.CACHE_POLICY_ID");
            MainActivity mainActivity = this.activity;
            mainActivity.handleTransaction(string2, mainActivity.fastLogin);
            // The products tab is reselected only after handleTransaction returns.
            if (bl) {
                this.activity.reselectProductsTab();
            }
        }
    }
}
