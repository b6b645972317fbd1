package net.valdeza.turunjoukkoliikenne.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * PIN typing in the PIN dialog: a warning other than the last wrong-PIN message is cleared when
 * typing starts again, every change redraws the dots, and four characters are checked as a PIN.
 */
class PinTextWatcher implements TextWatcher {
    final AppPinDialog pinDialog;

    PinTextWatcher(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!pinDialog.warningText.getText().toString().equals(pinDialog.pinErrorMessage)) {
            pinDialog.warningText.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        pinDialog.updateDots(s.toString());
        if (s.length() >= 4) {
            AppPinDialog.HandleFinished(pinDialog, s.toString(), "pin");
        }
    }
}
