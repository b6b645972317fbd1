package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Answer to "NFC is not in use": yes opens the system NFC settings, any other button only closes
 * the dialog.
 */
final class NfcDialogListener implements DialogInterface.OnClickListener {
    final FoliTravelCardReaderActivity activity;

    NfcDialogListener(FoliTravelCardReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else {
            dialog.dismiss();
        }
    }
}
