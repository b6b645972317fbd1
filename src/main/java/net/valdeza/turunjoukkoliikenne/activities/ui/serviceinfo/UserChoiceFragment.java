/*
 * Shows alerts matching the subjects the user chose to follow, with a button that opens
 * ServiceInfoManageSubjectsActivity to change them. The chosen subjects are read from ApiClient
 * under the key srvInfoSelections each time refreshAdapter runs, which onResume triggers.
 * refreshAdapter also switches between the list and the no-interests view. Alert data is requested
 * through the listener, cast to ServiceInfoLoader, both when the view is created and on
 * pull-to-refresh, and arrives in onAlertsLoaded.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.client.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class UserChoiceFragment extends BaseServiceFragment {
    // Assigned in onCreateView
    private AlertsAdapter adapter = null;
    private ArrayList selections;
    private SwipeRefreshLayout swipeRefresh = null;
    private ViewGroup emptyView;
    private ServiceInfoCallback listener;
    private TextView noInterestsText;

    @Override
    public void refreshAdapter() {
        // Reads the stored selections, copies them into a new list so that later changes to the
        // stored list do not reach this fragment, and applies them. A missing entry yields an
        // empty list rather than null. The stored value must be a List, or the cast throws.
        if (adapter!=null) {
            ArrayList selections = new ArrayList();
            List stored = new ArrayList();
            ApiClient apiClient = ApiClient.getInstance();

            Object storedObject = apiClient.get("srvInfoSelections");
            if (storedObject != null) {
                stored = (List) storedObject;
                selections = new ArrayList(stored.size());
            }
            selections.addAll(stored);

            this.selections = selections;

            if (adapter != null && selections != null) {
                adapter.setSelections(selections);
            }

            adapter.notifyDataSetChanged();

            // Empty subjects of interest list.
            if(adapter != null && adapter.getItemCount() <= 1){
                // Counts of 0 or 1 show the no-interests view; both views are toggled only once
                // onCreateView has set swipeRefresh.
                if(swipeRefresh != null){
                    swipeRefresh.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }else{
                if(swipeRefresh != null){
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void openManageSubjects(View view) {
        Intent intent = new Intent(getActivity(), ServiceInfoManageSubjectsActivity.class);
        // SINGLE_TOP reuses the manage screen if it is already on top instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    public UserChoiceFragment() {
        new HashMap<>();
    }

    @Override
    public void onAlertsLoaded(JSONObject response) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        // Alerts arriving before onCreateView get an adapter whose actions are ignored; unlike the
        // other fragments, this method leaves the empty view alone.
        if (adapter == null) {
            adapter = new AlertsAdapter(
                    new NoOpSubjectListener(this));
        }

        adapter.addAlerts(response);

        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }
    }

    @Override
    public void setListener(ServiceInfoCallback list) {
        listener = list;
    }

    public void setSelections(ArrayList list)
    {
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
        View v = inflater.inflate(R.layout.fragment_service_userchoice, container, false);
        RecyclerView alertsList;
        swipeRefresh = v.findViewById(R.id.swiperefresh);

        swipeRefresh.setVisibility(View.VISIBLE);
        // Keeps an adapter created by an earlier onAlertsLoaded, so alerts already added are not
        // dropped; otherwise it uses a listener that ignores actions.
        if (adapter == null) {
            adapter = new AlertsAdapter((item, view) -> {
            });
        }

        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }

        // Set the recycler view and states
        alertsList = v.findViewById(R.id.alerts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        alertsList.setLayoutManager(layoutManager);
        alertsList.setAdapter(adapter);

        // Empty subjects of interest list.
        emptyView = v.findViewById(R.id.no_subjects_to_follow);
        emptyView.setVisibility(View.GONE);

        // Pull-to-refresh reloads alerts; onAlertsLoaded later clears the spinner.
        swipeRefresh.setOnRefreshListener(() -> {
            if (listener!=null) {
                ((ServiceInfoLoader) listener).loadAlerts();
            }
        });

        Button button = v.findViewById(R.id.manage_subjects_button);

        button.setOnClickListener(this::openManageSubjects);

        // Tinting needs an attached activity to look up the colour.
        if (!(this.getActivity() == null)) {
            FormatUtils.tintDrawables(button.getCompoundDrawablesRelative(), ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        }

        // Initial load, with the spinner shown.
        swipeRefresh.setRefreshing(true);

        if (listener != null) {
            ((ServiceInfoLoader) listener).loadAlerts();
        }

        noInterestsText = v.findViewById(R.id.no_subjects_txt);
        noInterestsText.setText(R.string.no_interests);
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
        // Rereads the stored selections each time the fragment returns to the front, so changes
        // made on the manage-subjects screen show up.
        refreshAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
