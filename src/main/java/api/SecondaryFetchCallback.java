package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;

/**
 * PaymentManager.fetchWithSecondary once setSyncFlag allows it: sends "consumergetfile" with "id" set to the value. A refusal is passed to the listener.
 */
class SecondaryFetchCallback extends RequestFetchCallback {
    final String value;

    SecondaryFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode, String value) {
        super(manager, listener, cacheMode);
        this.value = value;
    }

    @Override
    Request request() {
        Request request = new Request("consumergetfile", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("id", value);
        return request;
    }
}
