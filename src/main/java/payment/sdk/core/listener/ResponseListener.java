package payment.sdk.core.listener;

import payment.sdk.core.model.ServerResponse;

/**
 * Receives one parsed server response, on the main thread.
 */
public interface ResponseListener {
    void onResponse(ServerResponse response);
}
