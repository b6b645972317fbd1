package api.request;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import api.PaymentManager;
import api.ResponseCallback;
import api.model.PurchaseResult;
import api.net.ApiTask;
import api.purchase.ConsumerCallback;

/**
 * Runs the added api requests in order and tells the callback of each result. With session
 * enabled, a successful reply's "session_user" and "session_password" become the session
 * credentials that later requests authenticate with, and its "services" the session's services.
 * A successful reply holding a "consumer" record replaces the stored consumer.
 */
public class ApiRequestHandler implements ResponseCallback {
    private final ConsumerCallback callback;
    private final boolean sessionEnabled;
    private final ArrayList<ApiRequest> requests = new ArrayList<>();

    public ApiRequestHandler(ConsumerCallback callback, boolean sessionEnabled) {
        this.callback = callback;
        this.sessionEnabled = sessionEnabled;
    }

    public void addRequest(ApiRequest request) {
        requests.add(request);
    }

    public void start(Context context) {
        new ApiTask(context, this).execute(requests.toArray(new ApiRequest[0]));
    }

    @Override
    public void onResponse(boolean success, PurchaseResult result) {
        if (success && sessionEnabled && result.getJson() != null && result.getJson().has("session_user")) {
            PaymentManager.getInstance().setSession(result.getJson().optString("session_user"),
                    result.getJson().optString("session_password"));
            JSONArray services = result.getJson().optJSONArray("services");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; services != null && i < services.length(); i++) {
                names.add(services.optString(i));
            }
            PaymentManager.getInstance().getAuthState().setServices(names);
        }
        if (success && result.getJson() != null && result.getJson().optJSONObject("consumer") != null) {
            PaymentManager.getInstance().getSettingsStore().setConsumerData(result.getJson());
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
