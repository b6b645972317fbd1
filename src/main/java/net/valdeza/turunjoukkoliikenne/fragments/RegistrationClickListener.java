/*
 * Click handler on the login method screen that opens the registration activity, using the
 * fragment's activity as the context and launching through the fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.view.View;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.LoginMethodFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

class RegistrationClickListener implements View.OnClickListener {
    final LoginMethodFragment owner;

    RegistrationClickListener(LoginMethodFragment loginSelectFragment) {
        this.owner = loginSelectFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), RegistrationActivity.class);
        owner.startActivity(intent);
    }
}
