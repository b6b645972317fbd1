/*
 * Holds the service alerts for the service-info screen, caching them in alerts.json and exposing
 * the raw JSON text and a loading flag as LiveData. refresh serves the saved copy when its
 * TIMESTAMP is recent enough; otherwise it starts an HTTP request whose callback parses, stamps
 * and saves the result. Empty responses lead to delayed retries through scheduleRetry and
 * AlertsRetryTask. The cleared flag, set in onCleared, makes pending callbacks and retries stop
 * once the view model is gone.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.PaymentManager;
import api.client.ApiClient;
import app.util.ClockSource;

import net.valdeza.turunjoukkoliikenne.utils.HttpRequestTask;

import org.json.JSONObject;

public class ServiceInfoViewModel extends ViewModel {
    private MutableLiveData alertText;
    JSONObject alerts;
    private MutableLiveData loading;
    boolean cleared;
    /**
     * AlertsRetryTask increments this before each retry, successful responses reset it to 0, and
     * scheduleRetry stops posting once it reaches 5.
     */
    int retryCount;

    static void saveAlerts(ServiceInfoViewModel serviceInfoViewModel, JSONObject jSONObject) {
        ApiClient.getInstance().saveFile(ApiClient.getInstance().getFile("alerts.json").getName(), jSONObject.toString());
    }

    private JSONObject loadSavedAlerts() {
        return ApiClient.getInstance().loadJson(ApiClient.getInstance().getFile("alerts.json"));
    }

    public MutableLiveData getAlertText() {
        if (alertText == null) {
            alertText = new MutableLiveData();
        }

        return alertText;
    }

    public JSONObject getAlerts() {
        if (alerts == null) {
            alerts = loadSavedAlerts();
        }

        return alerts;
    }

    /**
     * z selects the freshness window: 20 seconds when true, 5 minutes when false. While a load is
     * in progress, alertText is set to its own value again so observers are notified without
     * starting a second request.
     */
    public synchronized void refresh(boolean z) {
        if (cleared) {
            return;
        }

        Boolean loading = (Boolean) getLoading().getValue();

        if (loading != null && loading) {
            String text = (String) getAlertText().getValue();

            getAlertText().setValue(text);
            return;
        }

        getLoading().setValue(true);

        JSONObject alerts = loadSavedAlerts();
        String timeStamp = alerts != null ? alerts.optString("TIMESTAMP") : "";
        long millis = ClockSource.getInstance().parseTimestamp(timeStamp);
        // The age of the saved copy in milliseconds, compared as an absolute value. For example, a
        // copy saved 90 seconds ago is served from the file when z is false (90000 < 300000) but
        // triggers a request when z is true.
        long nowMillis = ClockSource.getInstance().currentTimeMillis() - millis;

        if (z) {
            if (Math.abs(nowMillis) < 20000) {
                this.alerts = alerts;
                String jsonStr = alerts.toString();

                getAlertText().setValue(jsonStr);
                getLoading().setValue(false);
                return;
            }
        } else if (Math.abs(nowMillis) < 300000) {
            this.alerts = alerts;

            String jsonStr2 = alerts.toString();

            getAlertText().setValue(jsonStr2);
            getLoading().setValue(false);
            return;
        }

        String url = PaymentManager.getInstance().getApiUrl();
        HttpRequestTask task = new HttpRequestTask(url, new AlertsFetchCallback(this));
        task.setRetryEnabled(false);
        task.execute(new String[0]);
    }

    /**
     * The flag starts as false, so the first refresh is not treated as already loading.
     */
    public MutableLiveData getLoading() {
        if (loading == null) {
            MutableLiveData loadingState = new MutableLiveData();
            loading = loadingState;
            loadingState.setValue(false);
        }

        return loading;
    }

    @Override
    protected void onCleared() {
        cleared = true;
        super.onCleared();
    }

    /**
     * Returns null for empty or unparsable text; both callbacks then log the failure and keep the
     * previous alerts.
     */
    static JSONObject parseAlerts(ServiceInfoViewModel serviceInfoViewModel, String str) {
        JSONObject jSONObject = null;
        if (!str.isEmpty()) {
            try {
                jSONObject = new JSONObject(str);
            } catch (Exception ex) {
                Log.e("ServiceInfoViewModel", "Couldn't parse data as JSON");
            }
        }

        return jSONObject;
    }

    /**
     * The retry is posted to the main looper after 10 seconds; because the count must be below 5,
     * at most five retries run in a row before a non-empty response resets it.
     */
    static void scheduleRetry(ServiceInfoViewModel serviceInfoViewModel) {
        if (!serviceInfoViewModel.cleared && serviceInfoViewModel.retryCount < 5) {
            AlertsRetryTask runnable = new AlertsRetryTask(serviceInfoViewModel);
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 10000);
        }
    }

    /**
     * The saved alerts are loaded up front so getAlerts has data before any network request
     * completes.
     */
    public ServiceInfoViewModel() {
        this.alerts = null;
        this.loading = null;
        this.cleared = false;
        this.retryCount = 0;
        JSONObject loadSavedAlerts = loadSavedAlerts();
        if (this.alerts == null) {
            this.alerts = loadSavedAlerts;
        }
    }
}
