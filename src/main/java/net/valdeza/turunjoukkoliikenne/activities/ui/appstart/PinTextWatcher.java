/*
 * Watches the new-PIN field. After every edit, input of four or more characters marks the PIN
 * valid, stores it and enables the fragment's OK button; shorter input clears pinValid and
 * disables the button.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import api.PaymentManager;

class PinTextWatcher implements TextWatcher {
    final EnterNewPinFragment fragment;

    PinTextWatcher(EnterNewPinFragment frag){
        fragment = frag;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {
    } @Override
    public void onTextChanged(CharSequence cs, int arg1, int arg2,
                              int arg3) {
    } @Override
    public void afterTextChanged(Editable editable) {
        // Example: "123" disables the button, while "1234" is stored at once, before OK is
        // pressed. No upper length limit is checked.
        if (editable.length() >= 4) {
            fragment.pinValid = true;
            PaymentManager.getInstance().setPin(editable.toString());
            Log.e("EnterNewPinFragment", "Pin created!");
            fragment.okButton.setEnabled(true);
        } else {
            fragment.pinValid = false;
            fragment.okButton.setEnabled(false);
        }
    }
}
