package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on the password field submits the password, as the Next button does; Enter is consumed.
 */
class PasswordKeyListener implements View.OnKeyListener {
    final EnterPasswordFragment fragment;

    PasswordKeyListener(EnterPasswordFragment self) {
        fragment = self;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            EnterPasswordFragment.submitPassword(fragment);
        }
        return true;
    }
}
