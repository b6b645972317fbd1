/*
 * Click handler for the PIN field. It clears the entered digits through clearPinInput, which also
 * schedules the keyboard to open.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;

class ClearPinClickListener implements View.OnClickListener {
    ClearPinClickListener(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void onClick(View view) {
        fragment.clearPinInput();
    }

    final EnterOldPinFragment fragment;
}
