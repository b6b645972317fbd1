package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;

/**
 * Answer to "save changes?" on back: yes saves the email and leaves once it is saved
 * (EmailSaveCallback), any other button leaves without saving.
 */
final class UnsavedChangesListener implements DialogInterface.OnClickListener {
    final SettingsAddVirtuEmailActivity activity;

    UnsavedChangesListener(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String email = activity.emailInput.getEditText() != null ? activity.emailInput.getEditText().getText().toString() : "";
            activity.emailSending = true;
            SettingsAddVirtuEmailActivity.saveEmail(activity, email);
        } else {
            SettingsAddVirtuEmailActivity.superOnBackPressed(activity);
        }
    }
}
