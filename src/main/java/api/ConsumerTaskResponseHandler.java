package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * Passes a payment answer to the handler: onSuccess for code 0, else onError.
 */
class ConsumerTaskResponseHandler implements ResponseListener {
    final PaymentManager manager;
    final ResultHandler handler;

    ConsumerTaskResponseHandler(PaymentManager manager, ResultHandler handler) {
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
