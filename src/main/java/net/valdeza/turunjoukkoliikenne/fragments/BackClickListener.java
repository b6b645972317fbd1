/*
 * Click handler that makes the login method fragment's host activity act as if the system back
 * button were pressed.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.LoginMethodFragment;

class BackClickListener implements View.OnClickListener {
    final LoginMethodFragment owner;

    BackClickListener(LoginMethodFragment loginSelectFragment) {
        this.owner = loginSelectFragment;
    }

    @Override
    public void onClick(View view) {
        owner.getActivity().onBackPressed();
    }
}
