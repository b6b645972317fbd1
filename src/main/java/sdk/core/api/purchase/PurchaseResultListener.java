package sdk.core.api.purchase;

import api.model.PurchaseResult;

/**
 * Told of a product lookup for a purchase: the purchase object built from the reply (null when
 * the lookup failed) and the result; returns whether it handled the result.
 */
public interface PurchaseResultListener {
    boolean onResult(PurchaseObject purchaseObject, PurchaseResult result);
}
