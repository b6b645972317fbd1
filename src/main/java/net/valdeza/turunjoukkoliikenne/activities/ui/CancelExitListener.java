package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel in the exit dialog: the dialog closes and the app stays open.
 */
class CancelExitListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    CancelExitListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
