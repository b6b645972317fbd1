package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;

/**
 * The PIN dialog's fingerprint button: hides the keypad (keeping its space) and starts a
 * fingerprint check whose results go to the given callback.
 */
class ConfirmFingerprintListener implements View.OnClickListener {
    final AppPinDialog pinDialog;
    final BiometricCallback callback;

    ConfirmFingerprintListener(AppPinDialog pinDialog, BiometricCallback callback) {
        this.pinDialog = pinDialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (pinDialog.lockManager.isAvailable(v.getContext())) {
            pinDialog.hideKeyboard();
            pinDialog.keypadTable.setVisibility(View.INVISIBLE);
            String title = v.getContext().getString(R.string.confirm);
            String cancel = v.getContext().getString(R.string.dlg_common_button_cancel);
            pinDialog.lockManager.authenticate(v.getContext(), title, "", cancel, callback);
        }
    }
}
