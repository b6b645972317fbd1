package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.AppInitializer;

/**
 * Reloads the settings screen when the user changes (RELOAD_USER): the consumer's language is
 * applied and the activity is recreated, so the shown settings are read again.
 */
class ReloadUserReceiver extends BroadcastReceiver {
    final SettingsActivity activity;

    ReloadUserReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("RELOAD_USER")) {
            AppInitializer.applyLanguageIfChanged(activity, PaymentManager.getInstance().getConsumer().getLanguage());
            activity.recreate();
        }
    }
}
