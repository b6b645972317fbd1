/*
 * Handles the responses to requests that AlertsRetryTask issues. It mirrors AlertsFetchCallback:
 * it clears loading, stops once the view model is cleared, and schedules the next retry when the
 * body is empty. A body that parses as JSON is published, stamped with the current time and saved
 * to alerts.json.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.util.Log;

import app.util.ClockSource;

import net.valdeza.turunjoukkoliikenne.utils.ResponseCallback;

import org.json.JSONObject;

class AlertsLoadCallback implements ResponseCallback {
    final AlertsRetryTask owner;

    AlertsLoadCallback(AlertsRetryTask outerThis) {
        owner = outerThis;
    }

    @Override
    public boolean onResponse(String data) {
        owner.viewModel.getLoading().setValue(false);

        if (owner.viewModel.cleared) {
            return true;
        }
        if (data != null && data.length() > 0) {
            JSONObject alerts = ServiceInfoViewModel.parseAlerts(owner.viewModel, data);
            if (alerts != null) {
                owner.viewModel.getAlertText().setValue(data);
                owner.viewModel.alerts = alerts;
                String timeStamp = ClockSource.getInstance().nowString();
                // The retry count is reset only after parsing succeeds, so a non-empty but
                // unparsable body leaves the count unchanged and schedules no further retry.
                owner.viewModel.retryCount = 0;
                try {
                    alerts.put("TIMESTAMP", timeStamp);
                } catch (Exception ex) {
                    Log.e("ServiceInfoViewModel", "exception putting timestamp into json", ex);
                }
                ServiceInfoViewModel.saveAlerts(owner.viewModel, alerts);
            } else {
                Log.e("ServiceInfoViewModel", "parse json failed!");
            }
        } else {
            ServiceInfoViewModel.scheduleRetry(owner.viewModel);
        }
        return false;
    }
}
