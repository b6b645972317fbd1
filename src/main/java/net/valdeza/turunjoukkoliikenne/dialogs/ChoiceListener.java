package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;

/**
 * Cancel in the lock settings: closes the dialog.
 */
class ChoiceListener implements View.OnClickListener {
    final AppPinDialog pinDialog;

    ChoiceListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(View v) {
        pinDialog.hideKeyboard();
        pinDialog.dialog.dismiss();
    }
}
