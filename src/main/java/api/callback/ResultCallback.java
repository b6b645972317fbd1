package api.callback;

import api.model.PurchaseResult;

/**
 * Receives the outcome of a backend request. Both methods return true when they handled the
 * result.
 */
public interface ResultCallback {

    boolean onResult(PurchaseResult result);

    boolean onError(PurchaseResult result);
}
