/*
 * Base for the service info tab fragments: subclasses must handle loaded alert JSON, and may
 * override the empty refresh and listener hooks.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class BaseServiceFragment extends Fragment {
    abstract void onAlertsLoaded(JSONObject response);
    void refreshAdapter() {
    }
    void setListener(ServiceInfoCallback list) {
    }
}
