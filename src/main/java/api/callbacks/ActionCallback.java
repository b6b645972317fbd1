package api.callbacks;

import api.model.PurchaseResult;

/**
 * Callback of a request that delivers no data: onError gets the failed result and returns true
 * when it handled it, onCancel is called when the action ends without an error.
 */
public interface ActionCallback {

    boolean onError(PurchaseResult result);

    void onCancel();
}
