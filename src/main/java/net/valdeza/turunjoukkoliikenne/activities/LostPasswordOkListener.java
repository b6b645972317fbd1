package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

/**
 * The lost-password screen's OK button: validates the address and asks the backend for a reset.
 */
final class LostPasswordOkListener implements View.OnClickListener {
    final LostPasswordActivity activity;

    LostPasswordOkListener(LostPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestPasswordReset();
    }
}
