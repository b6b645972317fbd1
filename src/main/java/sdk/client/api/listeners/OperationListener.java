package sdk.client.api.listeners;

import api.model.PurchaseResult;

/**
 * Told whether an operation succeeded, with the request's result.
 */
public interface OperationListener {
    void onComplete(boolean success, PurchaseResult result);
}
