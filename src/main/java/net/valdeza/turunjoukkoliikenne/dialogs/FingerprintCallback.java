package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;
import android.widget.Toast;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;

/**
 * Fingerprint results of the PIN dialog: 1 hands the result on as a "finger" check, -3 returns to
 * the PIN pad, -1 is ignored, anything else is shown as a warning (and a lock-out turns
 * fingerprint off for this dialog).
 */
class FingerprintCallback implements BiometricCallback {
    final AppPinDialog pinDialog;

    FingerprintCallback(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onResult(int stage, String message) {
        switch (stage) {
            case 1:
                pinDialog.lockManager.cancel();
                AppPinDialog.HandleFinished(pinDialog, message, "finger");
                break;
            case -3:
                pinDialog.lockManager.cancel();
                pinDialog.fingerprintArea.setVisibility(View.GONE);
                pinDialog.keypadTable.setVisibility(View.VISIBLE);
                pinDialog.pinDotsView.setVisibility(View.VISIBLE);
                pinDialog.resetPinInput();
                break;
            case -1:
                break;
            default:
                if (pinDialog.lockManager.isLockedOut()) {
                    AppPinDialog.disableFingerprint(pinDialog);
                }
                pinDialog.warningText.setVisibility(View.VISIBLE);
                pinDialog.warningText.setText(message);
                if (pinDialog.getContext() != null) {
                    Toast.makeText(pinDialog.getContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
