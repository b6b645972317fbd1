/*
 * Applies the date chosen in the pickup date picker to the pickup time fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import net.payiq.tickets.R;

class ReturnDateListener implements DateSelectionCallback {
    final PickupTimeFragment fragment;

    ReturnDateListener(PickupTimeFragment pickupTimeFragment) {
        this.fragment = pickupTimeFragment;
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        String message = "returnDate " + calendar;
        // Shows the date in black, formatted with the device locale's long date format. It then
        // stores the calendar on the fragment and sets the time button back to its select text.
        int color = ContextCompat.getColor(fragment.getActivity(), R.color.black);
        fragment.pickupDateView.setTextColor(color);
        String date = DateFormat.getLongDateFormat(fragment.getActivity()).format(calendar.getTime());
        fragment.pickupDateView.setText(date);
        fragment.dateCalendar = calendar;
        fragment.pickupTimeButton.setText(fragment.selectText);
    }
}
