package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.PaymentManager;
import app.util.ClockSource;

/**
 * Told by PinLockManager when the app lock is switched on or off. Switching it on starts the
 * background timeout count from now; switching it off removes any PIN dialog still open.
 */
class PinLockReceiver extends BroadcastReceiver {
    final MainActivity activity;

    PinLockReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null || !intent.getAction().equals("APP_PIN_LOCK")) {
            return;
        }
        if (intent.getBooleanExtra("APP_PIN_LOCK_ENABLED", false)) {
            PaymentManager.getInstance().getSettingsStore().getPreferences().putLong("timeStamp", ClockSource.getInstance().currentTimeMillis());
        } else {
            activity.dismissPinDialogs();
        }
    }
}
