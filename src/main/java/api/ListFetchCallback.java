package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;

import org.json.JSONArray;

import java.util.List;

/**
 * PaymentManager.fetchWithList once setSyncFlag allows it: sends "consumertransaction" with "id" set to the list as a JSON array. A refusal is passed to the listener.
 */
class ListFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResponseListener listener;
    final String cacheMode;
    final List value;

    ListFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode, List value) {
        this.manager = manager;
        this.listener = listener;
        this.cacheMode = cacheMode;
        this.value = value;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            if (listener != null) {
                listener.onResponse(error);
            }
            return;
        }
        Request request = new Request("consumertransaction", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("id", new JSONArray(value));
        new RequestTask(manager.getBaseUrl(), listener).execute(request);
    }
}
