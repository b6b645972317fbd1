package net.valdeza.turunjoukkoliikenne.activities;

import a.n.a.d_2;

import android.content.Intent;

final class ReloadWebshopRunnable implements Runnable {
    final TravelcardListActivity activity;

    ReloadWebshopRunnable(TravelcardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sends a RELOAD_WEBSHOP intent through d_2 for this activity.
        Intent reloadIntent = new Intent("RELOAD_WEBSHOP");
        d_2.b(activity).d(reloadIntent);
    }
}
