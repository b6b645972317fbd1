/*
 * Watches the old-PIN input: after each edit the dots are redrawn from the full text, and at four
 * or more characters the text goes to the fragment's PIN check under the "pin" label.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Old-PIN typing: every change redraws the dots, and four characters are checked as the PIN.
 */
class PinTextWatcher implements TextWatcher {
    final EnterOldPinFragment fragment;

    PinTextWatcher(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updatePinDots(s.toString());
        // Any edit that leaves four or more characters runs the check again, for example deleting
        // from five characters to four.
        if (s.length() >= 4) {
            EnterOldPinFragment.handlePinResult(fragment, s.toString(), "pin");
        }
    }
}
