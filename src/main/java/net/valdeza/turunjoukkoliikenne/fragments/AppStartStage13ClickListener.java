/*
 * Click handler on the login method screen that starts the app start activity with next stage 13,
 * using the fragment's activity as the context and launching through the fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.view.View;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.LoginMethodFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

class AppStartStage13ClickListener implements View.OnClickListener {
    final LoginMethodFragment owner;

    AppStartStage13ClickListener(LoginMethodFragment loginSelectFragment) {
        this.owner = loginSelectFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        owner.startActivity(intent);
    }
}
