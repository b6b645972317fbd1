package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * The start-place step's select button: hands the chosen address to the place listener, then
 * tells the wizard the step is finished.
 */
class FromSelectClickListener implements View.OnClickListener {
    final TravelOrderFromFragment fragment;

    FromSelectClickListener(TravelOrderFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.placeListener != null) {
            this.fragment.placeListener.onAddressSelected(this.fragment.selectedAddress);
        }
        if (this.fragment.callback != null) {
            this.fragment.callback.onFinished();
        }
    }
}
