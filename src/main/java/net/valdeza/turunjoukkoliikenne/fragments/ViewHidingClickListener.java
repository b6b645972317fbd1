package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ViewHidingClickListener implements View.OnClickListener {
    final PickupTimeFragment owner;

    ViewHidingClickListener(PickupTimeFragment pickupTimeFragment) {
        this.owner = pickupTimeFragment;
    }

    @Override
    public void onClick(View view) {
        // Hides the error layout, then reruns the date listener's request. The argument is always
        // 1.
        owner.errorLayout.setVisibility(View.GONE);
        owner.dateListener.request(1);
    }
}
