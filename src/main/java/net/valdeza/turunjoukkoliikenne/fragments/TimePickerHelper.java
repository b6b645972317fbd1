/*
 * Shows a time picker and writes the chosen time into PickupTimeFragment. show opens the dialog at
 * the calendar's time, using 24-hour mode to match the device setting. onTimeSet then sets that
 * time on today's date, hands the Calendar to the fragment and updates its button and text views.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import app.util.ClockSource;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.payiq.tickets.R;

public class TimePickerHelper implements TimePickerDialog.OnTimeSetListener {
    private Calendar calendar;
    private DateFormat timeFormat;
    private Date selectedDate;
    final PickupTimeFragment fragment;
    private TextView timeView;
    private Context context;

    TimePickerHelper(PickupTimeFragment pickupTimeFragment, TextView textView, Context context) {
        this.fragment = pickupTimeFragment;
        this.timeView = textView;
        this.context = context;
    }

    public void show() {
        // The calendar is created once and reused, so reopening this same helper starts at the
        // last picked time.
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        int hourOfDay = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this.context,
            R.style.MaterialDatePickerTheme, this, hourOfDay, minute,
            android.text.format.DateFormat.is24HourFormat(this.fragment.getActivity()));
            timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if (this.timeFormat == null) {
            this.timeFormat = android.text.format.DateFormat.getTimeFormat(this.fragment.getActivity());
        }
        // The date is reset to the ClockSource's current time, so the pick always means today.
        // Seconds and milliseconds keep that clock's values.
        this.selectedDate = new Date(ClockSource.getInstance().currentTimeMillis());
        this.calendar.setTime(this.selectedDate);
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.calendar.set(Calendar.MINUTE, minute);
        String format = this.timeFormat.format(this.calendar.getTime());
        // The fragment receives this same Calendar object rather than a copy, so a later pick
        // through this helper changes the fragment's value too.
        this.fragment.timeCalendar = this.calendar;

        // Example: picking 14:05 gives "14:05" or "2:05 PM" depending on the locale's time format.
        // An empty result falls back to the default button text.
        if (format.length() > 0) {
            this.fragment.pickupTimeButton.setText(this.fragment.selectText);
            this.timeView.setText(format);
            int black = ContextCompat.getColor(this.fragment.getActivity(), R.color.black);
            this.fragment.pickupTimeView.setTextColor(black);
            return;
        }
        this.fragment.pickupTimeButton.setText(this.fragment.defaultTimeText);
    }
}
