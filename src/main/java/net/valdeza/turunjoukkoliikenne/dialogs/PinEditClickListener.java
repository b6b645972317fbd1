package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;

/**
 * Tapping the PIN field itself restarts entry, the same as tapping the PIN area.
 */
class PinEditClickListener implements View.OnClickListener {
    final AppPinDialog pinDialog;

    PinEditClickListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(View v) {
        pinDialog.resetPinInput();
    }
}
