package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;

/**
 * PaymentManager.fetchWithCallback once setSyncFlag allows it: sends "consumershopproduct" with "id" set to the value. A refusal is passed to the listener.
 */
class PrimaryFetchCallback extends RequestFetchCallback {
    final String value;

    PrimaryFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode, String value) {
        super(manager, listener, cacheMode);
        this.value = value;
    }

    @Override
    Request request() {
        Request request = new Request("consumershopproduct", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("id", value);
        return request;
    }
}
