package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;
import android.widget.TableLayout;

/**
 * The fingerprint button before onResume wires the authentication: it switches the page to
 * fingerprint mode (the fingerprint area instead of the PIN pad).
 */
class FingerprintButtonListener implements View.OnClickListener {
    final EnterOldPinFragment fragment;

    FingerprintButtonListener(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void onClick(View view) {
        fragment.fingerprintEnabled = true;
        fragment.fingerprintArea.setVisibility(View.VISIBLE);
        fragment.mainPinTable.setVisibility(TableLayout.GONE);
        fragment.pinDotsLayout.setVisibility(View.GONE);
    }
}
