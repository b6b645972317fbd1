package net.valdeza.turunjoukkoliikenne.activities;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

final class ReloadWebshopRunnable implements Runnable {
    final TravelcardListActivity activity;

    ReloadWebshopRunnable(TravelcardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sends a RELOAD_WEBSHOP intent through LocalBroadcastManager for this activity.
        Intent reloadIntent = new Intent("RELOAD_WEBSHOP");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(reloadIntent);
    }
}
