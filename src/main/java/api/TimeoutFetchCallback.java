package api;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchWithTimeout once setSyncFlag allows it: sends "query" with "query" set to
 * the value (the "query" controller has the 50 s timeout). A refusal goes to onError.
 */
class TimeoutFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResultHandler handler;
    final String cacheMode;
    final String value;

    TimeoutFetchCallback(PaymentManager manager, ResultHandler handler, String cacheMode, String value) {
        this.manager = manager;
        this.handler = handler;
        this.cacheMode = cacheMode;
        this.value = value;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            handler.onError(error);
            return;
        }
        Request request = new Request("query", new JsonBuilder(), new StatusParser(), cacheMode, null);
        request.put("query", value);
        new RequestTask(manager.getBaseUrl(), new ResultResponseHandler(handler)).execute(request);
    }
}
