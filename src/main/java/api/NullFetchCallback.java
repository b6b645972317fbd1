package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.protocol.json.ConsumerParser;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.request.Request;

/**
 * PaymentManager.fetchWithNull once setSyncFlag allows it: sends "consumerget" for the stored
 * login identity, so that the answer lands in the response cache. The listener, when not null, is
 * told as well, including of a refusal.
 */
class NullFetchCallback extends RequestFetchCallback {
    NullFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode) {
        super(manager, listener, cacheMode);
    }

    @Override
    Request request() {
        Request request = new Request("consumerget", new JsonBuilder(), new ConsumerParser(), cacheMode, null);
        request.put("login_identity", manager.getSettingsStore().getLoginIdentity());
        return request;
    }
}
