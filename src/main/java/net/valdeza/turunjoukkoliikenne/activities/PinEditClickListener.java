package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

final class PinEditClickListener implements View.OnClickListener {
    final AcceptPurchaseActivity activity;

    PinEditClickListener(AcceptPurchaseActivity acceptPurchaseActivity) {
        this.activity = acceptPurchaseActivity;
    }

    @Override
    public void onClick(View v) {
        // Tapping the PIN field itself restarts entry, the same as tapping the surrounding area.
        activity.resetPinEntry();
    }
}
