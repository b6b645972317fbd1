package net.valdeza.turunjoukkoliikenne.activities;

import android.widget.CompoundButton;

import api.PaymentManager;

/**
 * Saves the receipt setting when the switch changes to a value other than the stored one, so
 * setting the switch from the stored value sends nothing.
 */
final class ReceiptCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsAddVirtuEmailActivity activity;

    ReceiptCheckedListener(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (PaymentManager.getInstance().getSettingsStore().isReceiptSendingEnabled() != checked) {
            SettingsAddVirtuEmailActivity.saveReceiptSetting(activity, checked);
        }
    }
}
