package lib.payments.core.cache;

import lib.payments.core.model.ShopInfo;
import payment.sdk.core.network.ResponseCache;

/**
 * The shop info of the cached "shopinfo" answer.
 */
public final class ShopInfoCache {

    private ShopInfoCache() {
    }

    /**
     * The shop of the last successful "shopinfo" answer, or null when none is cached.
     */
    public static ShopInfo getShopInfo() {
        return ResponseCache.getShop();
    }
}
