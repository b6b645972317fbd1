package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import app.util.ClockSource;
import net.payiq.tickets.R;

/**
 * A date picker dialog that opens at today's date. The picked day goes to the date callback as a
 * Calendar at the current time of day on that date.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DateSelectionCallback dateCallback;

    public void setDateCallback(DateSelectionCallback callback) {
        this.dateCallback = callback;
    }

    private Calendar initialDate;

    /**
     * The date the dialog opens at; without one it opens at today.
     */
    public void setInitialDate(Calendar initialDate) {
        this.initialDate = initialDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ClockSource.getInstance().currentTimeMillis());
        if (initialDate != null) {
            calendar.setTimeInMillis(initialDate.getTimeInMillis());
        }
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), R.style.MaterialDatePickerTheme, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ClockSource.getInstance().currentTimeMillis());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (dateCallback != null) {
            dateCallback.onDateSelected(calendar);
        }
    }
}
