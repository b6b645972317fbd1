/*
 * Maps biometric prompt results onto EnterOldPinFragment. Stage 1 passes the message to
 * handlePinResult as a fingerprint result, -3 returns to the keypad, and -1 is ignored. Any other
 * stage shows the message and falls back to PIN entry when the sensor is locked out.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;
import android.widget.TableLayout;
import android.widget.Toast;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;

class PinAuthCallback implements BiometricCallback {
    @Override
    public void onResult(int stage, String message) {
        // fragment may be unattached at this time
        if (!fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return;
        }

        switch (stage) {
            case 1:
                fragment.fingerprintHelper.cancel();
                EnterOldPinFragment.handlePinResult(fragment, message, "finger");
                break;

            case -3:
                fragment.fingerprintHelper.cancel();
                fragment.fingerprintArea.setVisibility(View.GONE);
                fragment.mainPinTable.setVisibility(TableLayout.VISIBLE);
                fragment.pinDotsLayout.setVisibility(View.VISIBLE);

                fragment.clearPinInput();
                break;

            case -1:
                break;

            default:
                // Lockout hides the fingerprint button and forces PIN entry; the message is still
                // shown as a toast below.
                if (fragment.fingerprintHelper.isLockedOut()) {
                    fragment.warningText.setText("");
                    fragment.fingerprintButton.setVisibility(View.GONE);
                    fragment.resetToFingerprint();
                }

                // The warning view shows the message only when attemptCount is above 0, while the
                // toast always shows it.
                if (fragment.attemptCount > 0) {
                    fragment.warningText.setVisibility(View.VISIBLE);
                    fragment.warningText.setText(message);
                }

                Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    PinAuthCallback(EnterOldPinFragment self) {
        fragment = self;
    }

    final EnterOldPinFragment fragment;
}
