package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * Passes an answer (of PaymentManager.startDispute, fetchWithHandler, fetchListList,
 * startConsumerTask, the query of TimeoutFetchCallback) to the handler: onSuccess for code 0, else
 * onError.
 */
class ResultResponseHandler implements ResponseListener {
    final ResultHandler handler;

    ResultResponseHandler(ResultHandler handler) {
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
