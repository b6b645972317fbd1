package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.ConsumerParser;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.request.Request;

/**
 * PaymentManager.fetchWithNull once setSyncFlag allows it: sends "consumerget" for the stored
 * login identity, so that the answer lands in the response cache. The listener, when not null, is
 * told as well, including of a refusal.
 */
class NullFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResponseListener listener;
    final String cacheMode;

    NullFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode) {
        this.manager = manager;
        this.listener = listener;
        this.cacheMode = cacheMode;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            if (listener != null) {
                listener.onResponse(error);
            }
            return;
        }
        Request request = new Request("consumerget", new JsonBuilder(), new ConsumerParser(), cacheMode, null);
        request.put("login_identity", manager.getSettingsStore().getLoginIdentity());
        new RequestTask(manager.getBaseUrl(), listener).execute(request);
    }
}
