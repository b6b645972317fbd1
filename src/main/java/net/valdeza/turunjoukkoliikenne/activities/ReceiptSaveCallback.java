package net.valdeza.turunjoukkoliikenne.activities;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

/**
 * Result of saving the receipt setting. On failure the error is shown and the switch goes back
 * to the stored value.
 */
final class ReceiptSaveCallback implements ErrorCallback {
    final SettingsAddVirtuEmailActivity activity;

    ReceiptSaveCallback(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        activity.receiptSaving = false;
        activity.dismissLoadingFragment();
        // On success the facade has already taken the consumer from the reply.
        if (!result.isSuccess()) {
            ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
        }
        // The stored value equals the switch after a success, so only a failure moves it back.
        activity.receiptSwitch.setChecked(PaymentManager.getInstance().getSettingsStore().isReceiptSendingEnabled());
        return true;
    }
}
