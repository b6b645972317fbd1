package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final LoginSelectFragment owner;

    BackClickListener(LoginSelectFragment loginSelectFragment) {
        this.owner = loginSelectFragment;
    }

    /**
     * Acts like the system back key. The fragment must still be attached to an activity.
     */
    @Override
    public void onClick(View view) {
        owner.getActivity().onBackPressed();
    }
}
