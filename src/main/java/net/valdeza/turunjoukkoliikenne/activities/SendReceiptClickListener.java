package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

/**
 * A tap on the receipt row toggles the switch, which then saves through ReceiptCheckedListener.
 * Nothing happens while the switch is disabled (no email entered).
 */
final class SendReceiptClickListener implements View.OnClickListener {
    final SettingsAddVirtuEmailActivity activity;

    SendReceiptClickListener(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.receiptSwitch.isEnabled()) {
            activity.receiptSwitch.setChecked(!activity.receiptSwitch.isChecked());
        }
    }
}
