package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.view.View;

/**
 * OK in the exit dialog: the dialog closes and the app's activities are finished.
 */
class ConfirmExitListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    ConfirmExitListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finishAffinity();
    }
}
