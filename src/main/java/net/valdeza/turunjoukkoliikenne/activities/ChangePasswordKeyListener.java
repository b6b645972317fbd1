package net.valdeza.turunjoukkoliikenne.activities;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on the new-password field does what the OK button does: the key-up of Enter runs the OK
 * button's listener, and both Enter events are consumed.
 */
final class ChangePasswordKeyListener implements View.OnKeyListener {
    final ChangePasswordActivity activity;
    final View.OnClickListener okListener;

    ChangePasswordKeyListener(ChangePasswordActivity activity, View.OnClickListener okListener) {
        this.activity = activity;
        this.okListener = okListener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            okListener.onClick(activity.okButton);
        }
        return true;
    }
}
