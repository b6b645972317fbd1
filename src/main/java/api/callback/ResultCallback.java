package api.callback;

import api.model.PurchaseResult;
import lib.payments.core.callback.RequestCallback;

/**
 * Receives the outcome of a backend request. Both methods return true when they handled the
 * result.
 */
public interface ResultCallback extends RequestCallback {

    boolean onResult(PurchaseResult result);

    boolean onError(PurchaseResult result);
}
