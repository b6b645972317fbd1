/*
 * Fingerprint button handler, set in onResume when authentication is possible. It opens the
 * biometric prompt through KeyboardHelper with localized confirm and cancel labels and an empty
 * string. The result is routed to the given callback, which is a PinAuthCallback there.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;
import net.payiq.tickets.R;

class FingerprintClickListener implements View.OnClickListener {
    FingerprintClickListener(EnterOldPinFragment self, BiometricCallback callback) {
        fragment = self;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        String ok = fragment.getString(R.string.confirm);
        String cancel = fragment.getString(R.string.dlg_common_button_cancel);

        fragment.fingerprintHelper.authenticate(fragment.getActivity(), ok, "", cancel, callback);
    }

    final EnterOldPinFragment fragment;
    final BiometricCallback callback;
}
