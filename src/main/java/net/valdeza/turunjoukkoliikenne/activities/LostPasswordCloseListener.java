package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Closes the lost-password screen after the reset was requested. The address the reset was sent
 * to goes back to the caller as the "email" extra with RESULT_OK, so the login page can show it.
 */
final class LostPasswordCloseListener implements View.OnClickListener {
    final LostPasswordResultCallback callback;

    LostPasswordCloseListener(LostPasswordResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        LostPasswordActivity activity = callback.activity;
        Intent data = new Intent();
        data.putExtra("email", activity.submittedEmail);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
