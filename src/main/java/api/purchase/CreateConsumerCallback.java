package api.purchase;

import api.ResponseCallback;
import api.model.LoanStore;
import api.model.PurchaseResult;

/**
 * Result of registering a new virtual consumer. On success the consumer's code is kept and the new
 * consumer is logged in (without another recreation); a failure is passed on.
 */
class CreateConsumerCallback implements ResponseCallback {
    final VirtualConsumerManager manager;
    final ConsumerCallback callback;
    final String consumerLanguage;

    CreateConsumerCallback(VirtualConsumerManager manager, ConsumerCallback callback, String consumerLanguage) {
        this.manager = manager;
        this.callback = callback;
        this.consumerLanguage = consumerLanguage;
    }

    @Override
    public void onResponse(boolean success, PurchaseResult result) {
        if (!success) {
            callback.onResult(result);
            return;
        }
        manager.forceRecreate = false;
        LoanStore consumer = result.getData();
        VirtualConsumerManager.saveConsumerFromResponse(manager, consumer);
        manager.fetchConsumer(callback, consumerLanguage, false);
    }
}
