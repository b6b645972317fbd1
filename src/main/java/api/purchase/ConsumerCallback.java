package api.purchase;

import api.model.PurchaseResult;

/**
 * Receives the outcome of a consumer login, load or creation, on the main thread.
 */
public interface ConsumerCallback {
    void onResult(PurchaseResult result);
}
