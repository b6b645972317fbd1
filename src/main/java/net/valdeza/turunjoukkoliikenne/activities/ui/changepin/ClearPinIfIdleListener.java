/*
 * Click handler for the PIN table. It clears the PIN input only while fingerprintEnabled is false
 * and leaves the input untouched otherwise.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;

class ClearPinIfIdleListener implements View.OnClickListener {
    ClearPinIfIdleListener(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.fingerprintEnabled) {
            fragment.clearPinInput();
        }
    }

    final EnterOldPinFragment fragment;
}
