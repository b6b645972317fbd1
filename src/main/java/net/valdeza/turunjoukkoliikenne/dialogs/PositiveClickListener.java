package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final TimeSyncDialogFragment owner;
    final Dialog dialog;

    PositiveClickListener(TimeSyncDialogFragment ctx, Dialog dlg) {
        owner = ctx;
        dialog = dlg;
    }

    @Override
    public void onClick(View arg0) {
        // Reports BUTTON_POSITIVE to the shared static listener if one is set, clears that listener,
        // then calls dismiss() on the owner.
        if (TimeSyncDialogFragment.listener != null) {
            TimeSyncDialogFragment.listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        TimeSyncDialogFragment.listener = null;
        owner.dismiss();
    }
}
