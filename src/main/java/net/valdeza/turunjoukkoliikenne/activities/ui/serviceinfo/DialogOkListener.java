/*
 * A click listener bound to one dialog when it is built, so each of ServiceAlertsFragment's
 * message dialogs needs its own instance for its OK button to close it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.app.Dialog;
import android.view.View;

/**
 * The OK button of ServiceAlertsFragment's message dialog closes the dialog.
 */
class DialogOkListener implements View.OnClickListener {
    final ServiceAlertsFragment fragment;
    final Dialog dialog;

    DialogOkListener(ServiceAlertsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
