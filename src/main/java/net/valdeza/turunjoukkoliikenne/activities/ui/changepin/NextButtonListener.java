package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.view.View;

/**
 * The password page's Next button: validates and submits the password.
 */
class NextButtonListener implements View.OnClickListener {
    final EnterPasswordFragment fragment;

    NextButtonListener(EnterPasswordFragment self) {
        fragment = self;
    }

    @Override
    public void onClick(View view) {
        EnterPasswordFragment.submitPassword(fragment);
    }
}
