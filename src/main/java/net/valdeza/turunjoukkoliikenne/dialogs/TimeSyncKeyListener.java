package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class TimeSyncKeyListener implements DialogInterface.OnKeyListener {
    TimeSyncKeyListener(TimeSyncDialogFragment dialog) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.e("TimeSyncDialog", "onKey");
        // Only the back key's release calls access$400. Returning false leaves every key to normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            TimeSyncDialogFragment.access$400();
        }
        return false; // Key not handled
    }
}
