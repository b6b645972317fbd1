package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

/**
 * Closing the "billing account accepted" message ends the activation: the screen is marked
 * accepted and closes with the RESULT_OK the callback has set.
 */
final class ActivationAcceptedListener implements DialogInterface.OnDismissListener {
    final IqBillingActivationCallback callback;

    ActivationAcceptedListener(IqBillingActivationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.activity.accepted = true;
        callback.activity.finish();
    }
}
