package api.travelcard;

import api.model.PurchaseResult;

/**
 * Told whether a travel card was deleted, with the request's result.
 */
public interface TravelcardDeleteListener {
    void onDeleted(boolean success, PurchaseResult result);
}
