package api.purchase;

import api.PaymentManager;
import api.model.PurchaseResult;

/**
 * Result of a configuration reload that skipped the cache: the consumer counts as logged in only
 * when it succeeded. The result is then passed on.
 */
class ForceSkipCacheCallback implements ConsumerCallback {
    final VirtualConsumerManager manager;
    final ConsumerCallback next;

    ForceSkipCacheCallback(VirtualConsumerManager manager, ConsumerCallback next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public void onResult(PurchaseResult result) {
        PaymentManager.getInstance().getConsumerConfig().setLoggedIn(result.isSuccess());
        next.onResult(result);
    }
}
