package api;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.request.Request;

/**
 * A request to the base URL that PaymentManager sends once setSyncFlag allows it. A refusal is
 * passed to the listener, when there is one.
 */
abstract class RequestFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResponseListener listener;
    final String cacheMode;

    RequestFetchCallback(PaymentManager manager, ResponseListener listener, String cacheMode) {
        this.manager = manager;
        this.listener = listener;
        this.cacheMode = cacheMode;
    }

    /** The request to send. */
    abstract Request request();

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            if (listener != null) {
                listener.onResponse(error);
            }
            return;
        }
        new RequestTask(manager.getBaseUrl(), listener).execute(request());
    }
}
