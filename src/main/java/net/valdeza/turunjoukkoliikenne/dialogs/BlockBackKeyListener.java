/*
 * Dialog key listener that consumes every key, back included, exactly while the owner's
 * consumeKeys flag is true.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BlockBackKeyListener implements DialogInterface.OnKeyListener {
    final DrawAreaController owner;

    BlockBackKeyListener(DrawAreaController ctx) {
        owner = ctx;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        return owner.consumeKeys;
    }
}
