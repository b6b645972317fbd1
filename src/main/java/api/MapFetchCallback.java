package api;

import java.util.HashMap;

import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchWithHandler once setSyncFlag allows it: sends "adminget" with "merchant"
 * and the content entries on the task made by the caller. A refusal goes to onError.
 */
class MapFetchCallback extends TaskFetchCallback {
    final PaymentManager manager;
    final HashMap content;
    final String merchantKey;
    final String cacheMode;

    MapFetchCallback(PaymentManager manager, ResultHandler handler, HashMap content, String merchantKey, String cacheMode,
                     RequestTask task) {
        super(handler, task);
        this.manager = manager;
        this.content = content;
        this.merchantKey = merchantKey;
        this.cacheMode = cacheMode;
    }

    @Override
    Request request() {
        Request request = new Request("adminget", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("merchant", merchantKey);
        request.putAll(content);
        return request;
    }
}
