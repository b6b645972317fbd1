package net.valdeza.turunjoukkoliikenne.activities;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on the SSN field, the last field of the billing form, does what the next button does: the
 * key-up of Enter submits the form, and both Enter events are consumed.
 */
final class SsnKeyListener implements View.OnKeyListener {
    final AddIqBillingActivity activity;

    SsnKeyListener(AddIqBillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.onNextClick(v);
        }
        return true;
    }
}
