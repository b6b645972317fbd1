package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

final class PinRefreshTask implements Runnable {
    final AcceptPurchaseActivity activity;

    PinRefreshTask(AcceptPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.pinEdit != null) {
                // requestFocus is called twice. The first result is discarded, and only the second
                // decides whether the window's soft input is forced always visible.
                activity.pinEdit.requestFocus();

                if (activity.pinEdit.requestFocus()) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // SHOW_IMPLICIT asks for the keyboard as an implicit request.
                    imm.showSoftInput(activity.pinEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
            Log.e("AcceptPurchaseActivity",
                    "Exception when focusing pin, maybe activity has been closed", e);
        }
    }
}
