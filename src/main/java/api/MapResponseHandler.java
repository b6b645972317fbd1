package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * Passes the answer of PaymentManager.fetchWithHandler to the handler: onSuccess for code 0, else onError.
 */
class MapResponseHandler implements ResponseListener {
    final PaymentManager manager;
    final ResultHandler handler;

    MapResponseHandler(PaymentManager manager, ResultHandler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (response.isSuccess()) {
            handler.onSuccess(response);
        } else {
            handler.onError(response);
        }
    }
}
