/*
 * Turns the answer of the pick-up time query into the next wizard screen: status 1 with timestamps
 * opens a results step filled with them, any other outcome puts a message on the route step, and
 * the spinner is hidden last on every path.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.util.Log;

import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.ArrayList;

import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the pick-up times of the "query" answer. With times it shows the results step; with a
 * reason or an error status the route step shows the message.
 */
class LocationsCallback implements ErrorCallback {
    final FolixOrderWizardActivity activity;

    LocationsCallback(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        // Cleared first, so a new query can start whatever the outcome.
        activity.queryStarted = false;
        ArrayList<String> times = new ArrayList<>();
        if (result.getStatus() == 1) {
            JSONObject response = result.getResponseJson();
            // A null or empty answer changes no step; only the spinner is hidden below.
            if (response != null && response.length() > 0) {
                try {
                    JSONArray products = response.getJSONArray("product");
                    String reason = "";
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        // Overwritten on each pass, so after the loop reason holds the last
                        // product's value, and only products without a reason add their
                        // timestamps.
                        reason = product.optString("available_times_reason");
                        if (reason.length() == 0) {
                            // A missing key here or below throws, and the catch shows the generic
                            // message.
                            JSONArray available = product.getJSONArray("available_times");
                            for (int j = 0; j < available.length(); j++) {
                                times.add(available.getJSONObject(j).getString("timestamp"));
                            }
                        }
                    }
                    // Example: two products without a reason, with times a, b and c, give three
                    // times and the results step; a last product with reason "full" shows "full"
                    // instead.
                    if (reason.length() == 0 && times.size() > 0) {
                        ResultsFragment results = activity.createDateTimeFragment();
                        results.setPickupTimes(times);
                        activity.showFragment(results, "Results");
                    } else {
                        activity.routeStepFragment.showError(reason.length() > 0
                                ? reason : activity.getString(R.string.no_ride_found));
                    }
                } catch (Exception e) {
                    Log.e("FolixOrderWizardA", "Could not read the pick-up times", e);
                    activity.routeStepFragment.showError(activity.getString(R.string.no_ride_found));
                }
            }
        } else {
            String message = activity.getString(R.string.no_ride_found);
            // Only status 0 is mapped to a user message; other statuses, and an empty mapped text,
            // keep the generic one.
            if (result.getStatus() == 0) {
                String mapped = ErrorMapper.map(result).getUserMessage();
                if (mapped != null && mapped.length() > 0)
                    message = mapped;
            }
            activity.routeStepFragment.showError(message);
        }
        FolixOrderWizardActivity.hideProgressSpinner(activity);
        return false;
    }
}
