/*
 * Click handler that passes every tap straight to the PIN dialog's resetPinInput and keeps no
 * state of its own.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;

/**
 * Tapping the PIN area restarts PIN entry.
 */
class KeypadClickListener implements View.OnClickListener {
    final AppPinDialog pinDialog;

    KeypadClickListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(View v) {
        pinDialog.resetPinInput();
    }
}
