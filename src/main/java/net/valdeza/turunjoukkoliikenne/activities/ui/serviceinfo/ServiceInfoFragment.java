/*
 * Shows all service alerts in a pull-to-refresh list backed by an AlertsAdapter whose item actions
 * are ignored. onCreateView builds the adapter and asks the listener, cast to ServiceInfoLoader,
 * to load alerts. onAlertsLoaded receives the JSON, adds it to the adapter, stops the spinner and
 * swaps between the list and the empty view. Selections set at any time are stored and reapplied
 * to whichever adapter exists.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import net.payiq.tickets.R;

import org.json.JSONObject;

public class ServiceInfoFragment extends BaseServiceFragment {
    // Assigned in onCreateView
    private AlertsAdapter adapter = null;
    private ArrayList selections;
    private SwipeRefreshLayout swipeRefresh = null;
    private FrameLayout emptyView = null;
    ServiceInfoCallback listener;
    private TextView noSubjectsText;

    @Override
    public void refreshAdapter() {
        // Reapplies stored selections and redraws; does nothing before an adapter exists.
        if (adapter!=null) {
            if (adapter != null && selections != null) {
                adapter.setSelections(selections);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlertsLoaded(JSONObject response) {

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        // Alerts arriving before onCreateView get an adapter here; onCreateView later replaces it
        // with a fresh one.
        if (adapter == null) {
            adapter = new AlertsAdapter(new NoOpAlertListener(this));
        }

        adapter.addAlerts(response);

        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }

        // Empty alerts list.
        if(adapter != null && adapter.getItemCount() <= 1){
            // Counts of 0 or 1 are treated as empty; the views are toggled only after the layout
            // is inflated, which is when swipeRefresh is set.
            if(swipeRefresh != null){
                emptyView.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
            }
        }else{
            if(swipeRefresh != null){
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            if(emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setListener(ServiceInfoCallback list) {
        listener = list;
    }

    public void setSelections(ArrayList list)
    {
        // Kept so that an adapter created later receives the same selections.
        selections = list;
        if (adapter!=null) {
            adapter.setSelections(list);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view for the fragment UI
        View v = inflater.inflate(R.layout.service_info_fragment, container, false);
        RecyclerView alertsList;
        swipeRefresh = v.findViewById(R.id.swiperefresh);

        // Rebuilt on each view creation, replacing any adapter made by onAlertsLoaded.
        adapter = new AlertsAdapter(
                new NoOpItemListener(this));

        // Set the recycler view and states
        alertsList = v.findViewById(R.id.alerts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        alertsList.setLayoutManager(layoutManager);
        alertsList.setAdapter(adapter);

        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }

        // A swipe reloads through ViewRefreshListener. The first load starts here, with the
        // spinner shown until onAlertsLoaded stops it. A listener that does not implement
        // ServiceInfoLoader makes the cast throw.
        swipeRefresh.setOnRefreshListener(new ViewRefreshListener(this));
        swipeRefresh.setRefreshing(true);
        if (listener!=null) {
            ((ServiceInfoLoader) listener).loadAlerts();
        }

        // Set up the empty view items.
        emptyView = v.findViewById(R.id.no_subjects_to_follow);
        emptyView.setVisibility(View.GONE);

        noSubjectsText = v.findViewById(R.id.no_subjects_txt);
        noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));
        return v;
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
