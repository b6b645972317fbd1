package api.purchase;

import api.model.PurchaseResult;

/**
 * Told once with the result of a consumer request, successful or not; returns whether it handled
 * the result.
 */
public interface ErrorCallback {
    boolean onComplete(PurchaseResult result);
}
