package lib.payments.core.callback;

import api.model.PurchaseResult;

/**
 * Told of the result of a request: onResult on success, onError on failure; each returns whether
 * it handled the result.
 */
public interface RequestCallback {
    boolean onResult(PurchaseResult result);

    boolean onError(PurchaseResult result);
}
