package payment.sdk.core.listener;

import payment.sdk.core.model.ServerResponse;

/**
 * Told once when a consumer load has finished; response carries the error code on failure.
 */
public interface CompletionListener {
    void onComplete(boolean success, ServerResponse response);
}
