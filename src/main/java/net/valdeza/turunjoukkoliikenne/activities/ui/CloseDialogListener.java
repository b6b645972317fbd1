/*
 * Only dismisses the dialog it was built with when clicked, and the stored activity plays no part
 * in handling the click.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the background data dialog.
 */
class CloseDialogListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    CloseDialogListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
