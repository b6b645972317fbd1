/*
 * Writes a date chosen in the picker dialog back into the owning FolixOrderFragment. The date text
 * turns black and shows the date, the Calendar is stored as selectedDate, and dateLabel is reset
 * to the fragment's placeholderText.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import net.valdeza.turunjoukkoliikenne.fragments.DateSelectionCallback;
import net.payiq.tickets.R;

class DateSelectionListener implements DateSelectionCallback
{

    final FolixOrderFragment fragment;

    DateSelectionListener(FolixOrderFragment folixorderfragment)
    {
        fragment = folixorderfragment;
    }

    @Override
    public void onDateSelected(Calendar calendar)
    {
        String s = "returnDate " + calendar;
        int i = ContextCompat.getColor(fragment.getActivity(), R.color.black);
        fragment.dateText.setTextColor(i);
        // The date is formatted with the activity's locale-aware long date format.
        s = DateFormat.getLongDateFormat(fragment.getActivity()).format(calendar.getTime());
        fragment.dateText.setText(s);
        fragment.selectedDate = calendar;
        fragment.dateLabel.setText(fragment.placeholderText);
    }
}
