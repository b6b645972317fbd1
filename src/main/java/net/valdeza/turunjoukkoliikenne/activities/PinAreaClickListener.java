package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

final class PinAreaClickListener implements View.OnClickListener {
    final AcceptPurchaseActivity activity;

    PinAreaClickListener(AcceptPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Tapping the PIN area restarts PIN entry through the activity.
        activity.resetPinEntry();
    }
}
