package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;

/**
 * PaymentManager.fetchWithSecondary once setSyncFlag allows it: sends "consumergetfile" with "id" set to the value. A refusal is passed to the listener.
 */
class SecondaryFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResponseListener listener;
    final String cacheMode;
    final String value;

    SecondaryFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode, String value) {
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
        Request request = new Request("consumergetfile", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("id", value);
        new RequestTask(manager.getBaseUrl(), listener).execute(request);
    }
}
