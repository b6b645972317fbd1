/*
 * Opens a date picker dialog on click and hands it the pickup time fragment's date callback, so
 * the chosen date goes back to that fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final PickupTimeFragment owner;

    DatePickerClickListener(PickupTimeFragment pickupTimeFragment) {
        this.owner = pickupTimeFragment;
    }

    @Override
    public void onClick(View v) {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setDateCallback(owner.pickerCallback);

        datePicker.show(owner.getParentFragmentManager(), "datePicker");
    }
}
