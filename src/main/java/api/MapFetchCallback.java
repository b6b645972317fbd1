package api;

import java.util.HashMap;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchWithHandler once setSyncFlag allows it: sends "adminget" with "merchant"
 * and the content entries on the task made by the caller. A refusal goes to onError.
 */
class MapFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResultHandler handler;
    final HashMap content;
    final String merchantKey;
    final String cacheMode;
    final RequestTask task;

    MapFetchCallback(PaymentManager manager, ResultHandler handler, HashMap content, String merchantKey, String cacheMode,
                     RequestTask task) {
        this.manager = manager;
        this.handler = handler;
        this.content = content;
        this.merchantKey = merchantKey;
        this.cacheMode = cacheMode;
        this.task = task;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            handler.onError(error);
            return;
        }
        Request request = new Request("adminget", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("merchant", merchantKey);
        request.putAll(content);
        task.execute(request);
    }
}
