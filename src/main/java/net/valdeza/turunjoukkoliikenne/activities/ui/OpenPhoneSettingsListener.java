package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the background data dialog and opens the phone's data usage settings.
 */
class OpenPhoneSettingsListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    OpenPhoneSettingsListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        MainActivity.openDataUsageSettings(activity);
    }
}
