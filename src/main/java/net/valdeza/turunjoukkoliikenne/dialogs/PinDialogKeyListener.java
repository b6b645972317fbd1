package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys of the PIN dialog: back is consumed, so the lock cannot be left without the PIN; every
 * other key goes on as usual.
 */
class PinDialogKeyListener implements DialogInterface.OnKeyListener {
    final AppPinDialog pinDialog;

    PinDialogKeyListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
