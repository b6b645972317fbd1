/*
 * Watches the new-PIN field and keeps the PIN fragment's valid flag and OK button in step with the
 * text length.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import api.PaymentManager;

class PinTextWatcher implements TextWatcher {
    final EnterNewPinFragment enterPinFragment;

    PinTextWatcher(EnterNewPinFragment enterNewPinFragment) {
        this.enterPinFragment = enterNewPinFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Four or more characters count as valid, and each such change stores the current text as
        // the PIN, so typing 12345 stores 1234 and then 12345. Shorter text disables OK but leaves
        // the last stored PIN in place.
        if (s.length() >= 4) {
            enterPinFragment.pinValid = true;
            PaymentManager.getInstance().setPin(s.toString());
            Log.e("EnterNewPinFragment", "Pin created!");
            enterPinFragment.okButton.setEnabled(true);
        } else {
            enterPinFragment.pinValid = false;
            enterPinFragment.okButton.setEnabled(false);
        }
    }
}
