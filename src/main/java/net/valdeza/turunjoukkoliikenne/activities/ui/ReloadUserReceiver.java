/*
 * On a RELOAD_USER broadcast, applies the current consumer's language to the activity. It then
 * marks a fast login and starts a cache-skipping transaction reload on the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;
import net.valdeza.turunjoukkoliikenne.AppInitializer;

class ReloadUserReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ReloadUserReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("RELOAD_USER")) {
            // The stored user's language is applied before the transaction reload starts.
            AppInitializer.applyLanguageIfChanged(activity, PaymentManager.getInstance().getConsumer().getLanguage());
            // The flag is set before handleTransaction reads it.
            activity.fastLogin = true;
            activity.handleTransaction("force_skip_cache", activity.fastLogin);
        }
    }
}
