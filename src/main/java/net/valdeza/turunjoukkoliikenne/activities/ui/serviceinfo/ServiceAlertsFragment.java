/*
 * Shows service alerts in a pull-to-refresh list backed by AlertsAdapter, with bus, bike and boat
 * switches of which exactly one is selected and whose service key is ranked ahead of the alert
 * categories. onCreateView builds the adapter, wires the switches, and asks the listener, cast to
 * ServiceInfoLoader, to load alerts; the data comes back through onAlertsLoaded, which feeds the
 * adapter and swaps between the list and the empty view. Selections can be set before or after the
 * view exists, so they are kept in a field and reapplied whenever the adapter is built or
 * refreshed. Switch listeners route taps into the static handleSwitchClick.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import common.map.marker.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;

import net.payiq.tickets.R;

import org.json.JSONObject;

public class ServiceAlertsFragment  extends BaseServiceFragment {
    // Assigned in onCreateView
    private RecyclerView alertsList;
    private AlertsAdapter adapter = null;
    /**
     * Last selections given by setSelections, kept so they can be applied to an adapter created
     * later.
     */
    private ArrayList selections = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private TextView noSubjectsText;
    ServiceInfoCallback listener;
    private FrameLayout emptyView = null;
    private LinearLayout busSwitch = null;
    private LinearLayout bikeSwitch = null;
    private LinearLayout boatSwitch = null;
    /**
     * Exactly one of these three flags is true; each mirrors whether its switch shows the checked
     * icon and is locked against clicks.
     */
    private Boolean busSelected = true;
    private Boolean bikeSelected = false;
    private Boolean boatSelected = false;
    /**
     * Base ranking that follows the chosen service key; callers copy it before prepending, so the
     * shared static list keeps its four entries. Example: boat selected gives [SERVICE_BOAT,
     * CATEGORY_EMERGENCY, CATEGORY_CANCELLATION, CATEGORY_ANNOUNCEMENT, CATEGORY_GLOBAL].
     */
    private final static ArrayList ALERT_CATEGORIES =
            new ArrayList<String>(Arrays.asList("CATEGORY_EMERGENCY", "CATEGORY_CANCELLATION",
                    "CATEGORY_ANNOUNCEMENT", "CATEGORY_GLOBAL"));

    @Override
    public void refreshAdapter() {
        // Reapplies stored selections before the redraw; does nothing before an adapter exists.
        if (adapter!=null) {
            if (adapter != null && selections != null) {
                adapter.setSelections(selections);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlertsLoaded(JSONObject response) {
        // Stops the pull-to-refresh spinner started in onCreateView or by a swipe.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // If alerts arrive before onCreateView, an adapter is made here with an AlertItemListener;
        // onCreateView later replaces it with one using AlertSelectionListener.
        if (adapter == null) {
            adapter = new AlertsAdapter(new AlertItemListener(this));
        }

        adapter.addAlerts(response);
        if (adapter != null && selections != null) {
            // Selections are reapplied after the new alerts are added.
            adapter.setSelections(selections);
        }

        // Empty alerts list.
        if (adapter != null && adapter.getItemCount() <= 1) {
            // An item count of 0 or 1 counts as empty. The views are toggled only once
            // swipeRefresh is set, that is, after the layout has been inflated.
            if (swipeRefresh != null) {
                emptyView.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
            }
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an OK-only dialog whose header shows the given string resource and whose button gets
     * a DialogOkListener. Returns null if creating or configuring the window throws, in which case
     * no content is set.
     */
    private Dialog createDialog(int msg) {
        Dialog dialog = null;

        try {
            dialog = new Dialog(getContext(), R.style.AppCompatDialogStyle);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The no-title feature is requested before setContentView, since Android rejects
            // feature requests once content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ee) {
        }

        if (dialog != null) {
            dialog.setContentView(R.layout.dialog_app_ok);

            String text = getResources().getString(msg);
            TextView serviceText = dialog.findViewById(R.id.text_header);
            serviceText.setText(text);

            Button cancel = dialog.findViewById(R.id.buttonOk);
            cancel.setOnClickListener(new DialogOkListener(this, dialog));
        }

        return dialog;
    }

    @Override
    public void setListener(ServiceInfoCallback list) {
        listener = list;
    }


    /**
     * Stores the list for adapters created later and applies it at once if an adapter already
     * exists.
     */
    public void setSelections(ArrayList list) {
        selections = list;
        if (adapter != null) {
            adapter.setSelections(list);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view for the fragment UI
        View v = inflater.inflate(R.layout.fragment_service_alerts, container, false);
        // Set swipe to refresh

        swipeRefresh = v.findViewById(R.id.swiperefresh);
        // The new adapter replaces any adapter made earlier by onAlertsLoaded, so the shown list
        // always uses AlertSelectionListener.
        adapter = new AlertsAdapter(new AlertSelectionListener(this));
        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }
        // Set the recycler view and states
        alertsList = v.findViewById(R.id.alerts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        alertsList.setLayoutManager(layoutManager);
        alertsList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        // Default ranking with buses first, matching the bus switch selected below; it is set only
        // when selections were supplied before the view was created.
        if (adapter != null && selections != null) {
            adapter.setSelections(selections);

            ArrayList ranking = new ArrayList<String>(ALERT_CATEGORIES);
            ranking.add(0, "SERVICE_BUS");
            adapter.setSortOrder(ranking);
        }
        // The spinner stays on until onAlertsLoaded clears it. The listener must implement
        // ServiceInfoLoader, or the cast throws ClassCastException.
        swipeRefresh.setRefreshing(true);
        if (listener != null) {
            ((ServiceInfoLoader) listener).loadAlerts();
        }

        // Set up the empty view items.
        emptyView = v.findViewById(R.id.no_subjects_to_follow);
        emptyView.setVisibility(View.GONE);
        noSubjectsText = v.findViewById(R.id.no_subjects_txt);
        noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));
        busSwitch = v.findViewById(R.id.services_bus_switch);
        busSwitch.setOnClickListener(new BusSwitchListener(this));

        bikeSwitch = v.findViewById(R.id.services_bike_switch);
        bikeSwitch.setOnClickListener(new BikeSwitchListener(this));

        boatSwitch = v.findViewById(R.id.services_boat_switch);
        boatSwitch.setOnClickListener(new BoatSwitchListener(this));

        // Set bus switch as selected.
        busSwitch.setClickable(false);
        // Bus is the starting choice, and its switch was locked just above, so tapping it again
        // does nothing.
        busSelected = true;
        bikeSelected = false;
        boatSelected = false;
        // Icons are set only while the fragment is attached to an activity.
        if (!(this.getActivity() == null)) {
            ErrorLogger.setIcon(this, R.drawable.bus_checked, busSwitch);
            ErrorLogger.setIcon(this, R.drawable.bike_unchecked, bikeSwitch);
            ErrorLogger.setIcon(this, R.drawable.boat_unchecked, boatSwitch);
        }
        return v;
    }

    /**
     * Handles taps on the three switches. It does nothing until the fragment is attached and all
     * switches exist, and a branch runs only when the tapped switch is not already selected. That
     * branch unchecks and unlocks the other two switches and checks and locks the tapped one. If
     * the adapter is missing or has no alerts for that service, it shows a no-alerts dialog and
     * keeps the old sort order; otherwise it ranks that service first.
     */
    static void handleSwitchClick(ServiceAlertsFragment fragment, View view) {
        if (fragment.getActivity() == null || fragment.busSwitch == null ||
                fragment.bikeSwitch == null || fragment.boatSwitch == null)
            return;

        if (view.getId() == R.id.services_boat_switch && !fragment.boatSelected) {
            fragment.bikeSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.bike_unchecked, fragment.bikeSwitch);
            fragment.bikeSelected = false;
            fragment.busSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.bus_unchecked, fragment.busSwitch);
            fragment.busSelected = false;
            fragment.boatSwitch.setClickable(false);
            ErrorLogger.setIcon(fragment, R.drawable.boad_checked, fragment.boatSwitch);
            fragment.boatSelected = true;

            if (fragment.adapter == null || !fragment.adapter.hasAlertsFor("SERVICE_BOAT")) {
                fragment.createDialog(R.string.no_boat_alerts).show();
            } else {
                ArrayList ranking = new ArrayList<String>(ALERT_CATEGORIES);
                ranking.add(0, "SERVICE_BOAT");
                fragment.adapter.setSortOrder(ranking);
            }
        } else if (view.getId() == R.id.services_bike_switch && !fragment.bikeSelected) {
            fragment.boatSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.boat_unchecked, fragment.boatSwitch);
            fragment.boatSelected = false;
            fragment.busSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.bus_unchecked, fragment.busSwitch);
            fragment.busSelected = false;
            fragment.bikeSwitch.setClickable(false);
            ErrorLogger.setIcon(fragment, R.drawable.bike_checked, fragment.bikeSwitch);
            fragment.bikeSelected = true;

            if (fragment.adapter == null || !fragment.adapter.hasAlertsFor("SERVICE_BIKE")) {
                fragment.createDialog(R.string.no_bike_alerts).show();
            } else {
                ArrayList ranking = new ArrayList<String>(ALERT_CATEGORIES);
                ranking.add(0, "SERVICE_BIKE");
                fragment.adapter.setSortOrder(ranking);
            }
        } else if (view.getId() == R.id.services_bus_switch && !fragment.busSelected) {
            fragment.bikeSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.bike_unchecked, fragment.bikeSwitch);
            fragment.bikeSelected = false;
            fragment.boatSwitch.setClickable(true);
            ErrorLogger.setIcon(fragment, R.drawable.boat_unchecked, fragment.boatSwitch);
            fragment.boatSelected = false;
            fragment.busSwitch.setClickable(false);
            ErrorLogger.setIcon(fragment, R.drawable.bus_checked, fragment.busSwitch);
            fragment.busSelected = true;

            if (fragment.adapter == null || !fragment.adapter.hasAlertsFor("SERVICE_BUS")) {
                fragment.createDialog(R.string.no_bus_alerts).show();
            } else {
                ArrayList ranking = new ArrayList<String>(ALERT_CATEGORIES);
                ranking.add(0, "SERVICE_BUS");
                fragment.adapter.setSortOrder(ranking);
            }
        }
        // Scrolls to the top after every tap that passed the attachment check, including taps that
        // changed nothing.
        fragment.alertsList.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
