package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;

/**
 * Save in the lock settings: the timeout was stored on each change, so Save closes the dialog.
 */
class SaveSettingsListener implements View.OnClickListener {
    final AppPinDialog pinDialog;

    SaveSettingsListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(View v) {
        pinDialog.hideKeyboard();
        pinDialog.dialog.dismiss();
    }
}
