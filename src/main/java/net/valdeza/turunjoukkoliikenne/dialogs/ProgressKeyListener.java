package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys of the progress dialog: back is consumed while the progress shows, so the screen under
 * the dialog cannot be left while its request runs; other keys go on as usual.
 */
class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final ProgressDialog owner;

    ProgressKeyListener(ProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
