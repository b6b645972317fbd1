package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the PIN field of the PIN dialog and opens the soft keyboard for it.
 */
class KeypadRefreshTask implements Runnable {
    final AppPinDialog pinDialog;

    KeypadRefreshTask(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void run() {
        try {
            if (pinDialog.pinEdit != null && pinDialog.pinEdit.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) pinDialog.pinEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(pinDialog.pinEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
            // The dialog may already be closed when this runs.
            Log.e("AppPinDialog", "Exception when focusing pin", e);
        }
    }
}
