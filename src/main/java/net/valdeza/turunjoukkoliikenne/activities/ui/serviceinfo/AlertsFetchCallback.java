/*
 * Handles the response to the alerts request that ServiceInfoViewModel.refresh starts. It clears
 * the loading flag and stops early once the view model is cleared. An empty body schedules a
 * delayed retry. Any other body resets the retry count and is parsed; if it is valid JSON, it is
 * published as text, stored as the current alerts, stamped with the current time and saved.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.util.Log;

import app.util.ClockSource;

import net.valdeza.turunjoukkoliikenne.utils.ResponseCallback;

import org.json.JSONObject;

class AlertsFetchCallback implements ResponseCallback {
    final ServiceInfoViewModel viewModel;

    AlertsFetchCallback(ServiceInfoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean onResponse(String str) {
        viewModel.getLoading().setValue(false);
        if (viewModel.cleared) {
            return true;
        }
        if (str == null || str.length() <= 0) {
            ServiceInfoViewModel.scheduleRetry(viewModel);
            return false;
        }
        viewModel.retryCount = 0;
        JSONObject parseAlerts = ServiceInfoViewModel.parseAlerts(viewModel, str);
        if (parseAlerts != null) {
            viewModel.getAlertText().setValue(str);
            viewModel.alerts = parseAlerts;
            String nowString = ClockSource.getInstance().nowString();
            try {
                // TIMESTAMP is what refresh later reads to judge whether the saved copy is fresh
                // enough to skip a request; alertText was already set without it.
                parseAlerts.put("TIMESTAMP", nowString);
            } catch (Exception ex) {
                Log.e("ServiceInfoViewModel", "exception putting timestamp into json", ex);
            }
            ServiceInfoViewModel.saveAlerts(viewModel, parseAlerts);
        } else {
            Log.e("ServiceInfoViewModel", "parse json failed!");
        }
        return false;
    }
}
