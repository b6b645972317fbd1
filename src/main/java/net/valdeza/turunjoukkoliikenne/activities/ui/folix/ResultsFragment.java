package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.util.ClockSource;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.adapters.PickupTimeAdapter;
import net.valdeza.turunjoukkoliikenne.utils.ItemClickListener;
import net.payiq.tickets.R;

/**
 * Results step of the wizard: the pick-up times the backend offers. Picking one buys the ride at
 * that time; the address buttons empty the list and start over (choice 0) or pick a new origin on
 * the map (choice 1).
 */
public class ResultsFragment extends Fragment implements ItemClickListener {
    final ArrayList<Long> results = new ArrayList<>();
    PickupTimeAdapter adapter;
    ChoiceListener choiceHandler;
    WizardCallback listener;

    public void setListener(WizardCallback listener) {
        this.listener = listener;
        this.choiceHandler = new ChoiceHandler(((WizardActivityListener) listener).activity);
    }

    /**
     * Every entry is a backend timestamp that ClockSource parses.
     */
    public void setPickupTimes(List<String> times) {
        results.clear();
        for (String time : times) {
            results.add(ClockSource.getInstance().parseTimestamp(time));
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_order_confirm, container, false);
        FolixOrderWizardActivity activity = ((WizardActivityListener) listener).activity;
        TextView fromPlace = view.findViewById(R.id.fromPlace);
        TextView toPlace = view.findViewById(R.id.toPlace);
        if (activity.origin != null)
            fromPlace.setText(activity.origin.getAddressLine(0));
        if (activity.destination != null)
            toPlace.setText(activity.destination.getAddressLine(0));

        ListView list = view.findViewById(R.id.pickup_time_list);
        adapter = new PickupTimeAdapter(getActivity(), results, this);
        list.setAdapter(adapter);

        AppCompatButton selectFrom = view.findViewById(R.id.btnSelectFrom);
        selectFrom.setOnClickListener(new ClearResultsClickListener(this));
        AppCompatButton selectTo = view.findViewById(R.id.btnSelectTo);
        selectTo.setOnClickListener(new ShowResultsClickListener(this));
        return view;
    }

    /**
     * The picked pick-up time goes to the purchase.
     */
    @Override
    public void onItemClick(int position) {
        ((WizardActivityListener) listener).activity.submitPurchase(results.get(position));
    }
}
