/*
 * Delegates the cancel button to the activity, which sets the result and finishes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

/**
 * The lost-password screen's cancel button: leaves with RESULT_CANCELED.
 */
final class LostPasswordCancelListener implements View.OnClickListener {
    final LostPasswordActivity activity;

    LostPasswordCancelListener(LostPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result code is set inside cancelAndGoBack, not here.
        activity.cancelAndGoBack();
    }
}
