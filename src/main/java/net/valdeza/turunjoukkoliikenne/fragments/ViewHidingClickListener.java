package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ViewHidingClickListener implements View.OnClickListener {
    final PickupTimeFragment owner;

    ViewHidingClickListener(PickupTimeFragment pickupTimeFragment) {
        this.owner = pickupTimeFragment;
    }

    @Override
    public void onClick(View view) {
        // Hides the error layout, then tells the date listener of index 1 again. The argument is
        // always 1.
        owner.errorLayout.setVisibility(View.GONE);
        owner.dateListener.onIndexChanged(1);
    }
}
