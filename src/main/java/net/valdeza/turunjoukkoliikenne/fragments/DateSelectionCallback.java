package net.valdeza.turunjoukkoliikenne.fragments;

import java.util.Calendar;

/**
 * Receives the date picked in a DatePickerDialogFragment.
 */
public interface DateSelectionCallback {
    void onDateSelected(Calendar calendar);
}
