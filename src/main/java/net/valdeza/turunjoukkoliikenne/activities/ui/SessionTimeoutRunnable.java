/*
 * Shows the app PIN dialog again when run, unless the activity is finishing or destroyed; the
 * activity, the host that owns the dialog and the fragment manager that shows it are fixed at
 * construction.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.valdeza.turunjoukkoliikenne.dialogs.AppPinDialog;

/**
 * Runs when the app comes back after the lock timeout: the app PIN is asked again.
 */
class SessionTimeoutRunnable implements Runnable {
    final MainActivity activity;
    final FragmentActivity host;
    final FragmentManager fragmentManager;

    SessionTimeoutRunnable(MainActivity activity, FragmentActivity host, FragmentManager fragmentManager) {
        this.activity = activity;
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        // The runnable can be posted and run after the activity has closed; this check keeps the
        // dialog off a finishing or destroyed screen.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AppPinDialog pinDialog = new AppPinDialog(host, false);
        pinDialog.showDialog(fragmentManager, pinDialog);
    }
}
