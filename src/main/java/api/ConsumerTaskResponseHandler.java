package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * Keeps a successful payment answer in the PaymentCache, then passes it to the handler: onSuccess
 * for code 0, else onError.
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
            manager.getPaymentCache().put(response);
            handler.onSuccess(response);
        } else {
            handler.onError(response);
        }
    }
}
