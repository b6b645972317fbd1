package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;

import org.json.JSONArray;

import java.util.List;

/**
 * PaymentManager.fetchWithList once setSyncFlag allows it: sends "consumertransaction" with "id" set to the list as a JSON array. A refusal is passed to the listener.
 */
class ListFetchCallback extends RequestFetchCallback {
    final List value;

    ListFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode, List value) {
        super(manager, listener, cacheMode);
        this.value = value;
    }

    @Override
    Request request() {
        Request request = new Request("consumertransaction", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("id", new JSONArray(value));
        return request;
    }
}
