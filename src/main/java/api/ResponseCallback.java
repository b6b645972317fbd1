package api;

import api.model.PurchaseResult;

/**
 * Told once when an api request has finished; success is result.isSuccess().
 */
public interface ResponseCallback {
    void onResponse(boolean success, PurchaseResult result);
}
