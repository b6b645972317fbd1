package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class TimeSyncKeyListener implements DialogInterface.OnKeyListener {
    final TimeSyncDialogFragment owner;

    TimeSyncKeyListener(TimeSyncDialogFragment dialog) {
        owner = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.e("TimeSyncDialog", "onKey");
        // Only the back key's release acts: it answers like the cancel button (BUTTON_NEGATIVE to
        // the shared listener, which is then cleared, and the dialog closes). Returning false
        // leaves every key to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            TimeSyncDialogFragment.listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            TimeSyncDialogFragment.listener = null;
            owner.dismiss();
        }
        return false; // Key not handled
    }
}
