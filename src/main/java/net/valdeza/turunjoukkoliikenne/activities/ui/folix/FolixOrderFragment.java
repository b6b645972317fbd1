/*
 * Shows the route step for the origin and destination given to newInstance and collects a wanted
 * time: the time text opens a TimePickerDialog whose result onTimeSet keeps in selectedTime, while
 * the date text hands control to DatePickerClickListener. getTimestamp lays selectedDate and
 * selectedTime over the current clock time. The search button passes that value to the start
 * listener, and either address button calls the cancel listener. onQueryStarted and showError
 * toggle the error area and buttons around a query and only act after onCreateView has built the
 * views.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.app.TimePickerDialog;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.ClockSource;

import java.util.Calendar;

import net.valdeza.turunjoukkoliikenne.fragments.FinishCallback;
import net.valdeza.turunjoukkoliikenne.fragments.TimeSelectListener;
import net.payiq.tickets.R;

/**
 * Route step of the wizard: shows the chosen origin and destination and asks for the wanted date
 * and time. The search button reports the time to the start listener (now while none is chosen);
 * the address buttons report to the cancel listener.
 */
public class FolixOrderFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
    Address origin;
    Address destination;
    /**
     * Clock time taken at view creation; the time picker starts from it until a time is chosen.
     */
    Calendar initialDate;
    Calendar selectedDate;
    Calendar selectedTime;
    TextView dateText;
    TextView timeText;
    Button dateLabel;
    /**
     * The localized select text, put on the search button after a time is chosen.
     */
    String placeholderText;
    /**
     * Either listener may be null; the matching button click then does nothing.
     */
    TimeSelectListener startListener;
    FinishCallback cancelListener;
    /**
     * Null until onCreateView; onQueryStarted and showError use it as the sign that all views,
     * buttons included, exist.
     */
    private LinearLayout errorLayout;
    private TextView errorText;
    private AppCompatButton selectFromButton;
    private AppCompatButton selectToButton;

    public static FolixOrderFragment newInstance(Address origin, Address destination) {
        FolixOrderFragment fragment = new FolixOrderFragment();
        fragment.origin = origin;
        fragment.destination = destination;
        return fragment;
    }

    public void setStartListener(TimeSelectListener listener) {
        this.startListener = listener;
    }

    public void setCancelListener(FinishCallback listener) {
        this.cancelListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_order_date_time, container, false);
        TextView fromPlace = view.findViewById(R.id.fromPlace);
        TextView toPlace = view.findViewById(R.id.toPlace);
        // A null address leaves its text view as the layout defines it.
        if (origin != null)
            fromPlace.setText(origin.getAddressLine(0));
        if (destination != null)
            toPlace.setText(destination.getAddressLine(0));
        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorText = view.findViewById(R.id.tv_error);

        // Calendar.getInstance already holds the system time; it is replaced by ClockSource's
        // time, the source getTimestamp and onTimeSet also read.
        initialDate = Calendar.getInstance();
        initialDate.setTimeInMillis(ClockSource.getInstance().currentTimeMillis());
        placeholderText = getString(R.string.select);

        dateText = view.findViewById(R.id.pickup_date);
        dateText.setOnClickListener(new DatePickerClickListener(this));
        timeText = view.findViewById(R.id.pickup_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening the picker starts from the last chosen time, else from initialDate;
                // the 24-hour mode follows the device setting.
                Calendar now = selectedTime != null ? selectedTime : initialDate;
                new TimePickerDialog(getActivity(), R.style.MaterialDatePickerTheme, FolixOrderFragment.this,
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        dateLabel = view.findViewById(R.id.btnPickupTime);
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is taken at click time, so with no choice the search asks for the
                // moment of the click.
                if (startListener != null)
                    startListener.onTimeSelected(getTimestamp());
            }
        });

        // One listener serves both address buttons, so onFinished cannot tell which address the
        // user wants to change.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onFinished();
            }
        };
        selectFromButton = view.findViewById(R.id.btnSelectFrom);
        selectFromButton.setOnClickListener(cancel);
        selectToButton = view.findViewById(R.id.btnSelectTo);
        selectToButton.setOnClickListener(cancel);
        return view;
    }

    @Override
    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        // Hour and minute are set on a calendar holding the current time; getTimestamp reads only
        // those two fields from it.
        selectedTime = Calendar.getInstance();
        selectedTime.setTimeInMillis(ClockSource.getInstance().currentTimeMillis());
        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedTime.set(Calendar.MINUTE, minute);
        timeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        timeText.setText(android.text.format.DateFormat.getTimeFormat(getActivity()).format(selectedTime.getTime()));
        dateLabel.setText(placeholderText);
    }

    /**
     * The chosen date and time laid over the current moment with seconds set to zero; a part not
     * chosen keeps its current value, so nothing chosen gives now.
     */
    long getTimestamp() {
        if (selectedDate == null && selectedTime == null)
            return ClockSource.getInstance().currentTimeMillis();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(ClockSource.getInstance().currentTimeMillis());
        // A chosen date alone keeps the current hour and minute; a chosen time alone keeps today's
        // date.
        if (selectedDate != null) {
            when.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            when.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
            when.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
        }
        if (selectedTime != null) {
            when.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
        }
        // Only seconds are cleared, milliseconds stay: now 14:37:52.400 with 09:05 chosen and no
        // date gives today at 09:05:00.400.
        when.set(Calendar.SECOND, 0);
        return when.getTimeInMillis();
    }

    /**
     * The query is running: an earlier error is hidden and the buttons wait for its answer.
     */
    public void onQueryStarted() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            dateLabel.setEnabled(false);
            selectFromButton.setEnabled(false);
            selectToButton.setEnabled(false);
        }
    }

    /**
     * Shows the message and re-enables the buttons so the user can try again.
     */
    public void showError(String message) {
        // As in onQueryStarted, a call before onCreateView does nothing and the message is not
        // shown later.
        if (errorLayout != null) {
            errorText.setText(message);
            errorLayout.setVisibility(View.VISIBLE);
            dateLabel.setEnabled(true);
            selectFromButton.setEnabled(true);
            selectToButton.setEnabled(true);
        }
    }
}
