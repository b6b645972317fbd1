package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;
import android.widget.Toast;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;

final class FingerprintCallback implements BiometricCallback {
    final AcceptPurchaseActivity activity;

    FingerprintCallback(AcceptPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, String errors) {
        // -3 cancels the prompt and brings back the PIN keypad and dots with a fresh entry. -1 is
        // ignored. 1 cancels the prompt and passes the errors string to handleAuthResult with
        // method "finger". Every other code counts as a failed attempt.
        switch (result) {
            case -3:
                activity.purchaseData.cancel();
                activity.fingerprintArea.setVisibility(View.GONE);
                activity.pinTableArea.setVisibility(View.VISIBLE);
                activity.pinDotsArea.setVisibility(View.VISIBLE);
                activity.resetPinEntry();
                break;
            case -1:
                break;
            case 1:
                activity.purchaseData.cancel();
                AcceptPurchaseActivity.handleAuthResult(activity, errors, "finger");
                break;
            default:
                // When locked out, the warning is cleared and fingerprint disabled. If
                // failedAttempts is positive, the next step shows the warning again with the
                // errors text. The toast with length 1 (Toast.LENGTH_LONG) always appears.
                if (activity.purchaseData.isLockedOut()) {
                    activity.warningView.setText("");
                    activity.warningView.setVisibility(View.GONE);
                    activity.disableFingerprint();
                }

                if (activity.failedAttempts > 0) {
                    activity.warningView.setVisibility(View.VISIBLE);
                    activity.warningView.setText(errors);
                }
                Toast.makeText(activity.getApplicationContext(), errors, 1).show();
                break;
        }
    }
}
