/*
 * Cancel button handler for the fingerprint prompt. It hides the fingerprint confirm area and
 * shows the keypad, dots and message. It then cancels the biometric helper, turns fingerprint mode
 * off and clears the input, the same steps as resetToFingerprint.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;
import android.widget.TableLayout;

class FingerprintCancelListener implements View.OnClickListener {
    FingerprintCancelListener(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void onClick(View view) {
        fragment.fingerprintArea.setVisibility(View.GONE);
        fragment.mainPinTable.setVisibility(TableLayout.VISIBLE);
        fragment.pinDotsLayout.setVisibility(View.VISIBLE);
        fragment.messageText.setVisibility(View.VISIBLE);
        fragment.fingerprintHelper.cancel();
        fragment.fingerprintEnabled = false;
        fragment.clearPinInput();
    }

    final EnterOldPinFragment fragment;
}
