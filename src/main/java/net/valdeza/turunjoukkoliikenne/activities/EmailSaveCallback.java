package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

/**
 * Result of saving the email. On success (the facade has taken the consumer from the reply) the
 * receipt switch is enabled, the user is reloaded (RELOAD_USER) and, when the save came from the
 * back press, the screen is left. On failure the error is shown.
 */
final class EmailSaveCallback implements ErrorCallback {
    final SettingsAddVirtuEmailActivity activity;

    EmailSaveCallback(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        activity.dismissLoadingFragment();
        if (!result.isSuccess()) {
            activity.emailSending = false;
            ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
            return true;
        }
        PaymentManager.getInstance().setEmailUpdated(true);
        activity.savedEmail = PaymentManager.getInstance().getSettingsStore().getConsumerValue("email");
        activity.emailSaved = true;
        activity.receiptSwitch.setEnabled(true);
        activity.sendButton.setClickable(true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("RELOAD_USER"));
        if (activity.emailSending) {
            activity.onBackPressed();
        }
        return true;
    }
}
