package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final TimeSyncDialogFragment owner;
    final Dialog dialog;

    NegativeClickListener(TimeSyncDialogFragment ctx, Dialog dlg) {
        owner = ctx;
        dialog = dlg;
    }

    @Override
    public void onClick(View arg0) {
        // Reports BUTTON_NEGATIVE to the shared static listener, clears that listener,
        // then calls dismiss() on the owner.
        TimeSyncDialogFragment.listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        TimeSyncDialogFragment.listener = null;
        owner.dismiss();
    }
}
