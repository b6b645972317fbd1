package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

/**
 * Answer to "save changes?" after Send: yes saves the entered email and the screen stays open.
 */
final class SendEmailConfirmListener implements DialogInterface.OnClickListener {
    final SettingsAddVirtuEmailActivity activity;

    SendEmailConfirmListener(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && activity.emailInput.getEditText() != null) {
            SettingsAddVirtuEmailActivity.saveEmail(activity, activity.emailInput.getEditText().getText().toString());
        }
    }
}
