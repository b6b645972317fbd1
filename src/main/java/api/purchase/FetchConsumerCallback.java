package api.purchase;

import api.model.LoanStore;
import api.model.PurchaseResult;

/**
 * Result of the virtual consumer's login. Success keeps the consumer's code and is passed on. An
 * invalid login (code 5) with recreateOnFail set creates a new virtual consumer instead; any other
 * failure is passed on.
 */
class FetchConsumerCallback implements ConsumerCallback {
    final VirtualConsumerManager manager;
    final ConsumerCallback callback;
    final boolean recreateOnFail;
    final String consumerLanguage;

    FetchConsumerCallback(VirtualConsumerManager manager, ConsumerCallback callback, boolean recreateOnFail,
                          String consumerLanguage) {
        this.manager = manager;
        this.callback = callback;
        this.recreateOnFail = recreateOnFail;
        this.consumerLanguage = consumerLanguage;
    }

    @Override
    public void onResult(PurchaseResult result) {
        if (result.isSuccess()) {
            LoanStore consumer = result.getData();
            VirtualConsumerManager.saveConsumerFromResponse(manager, consumer);
            callback.onResult(result);
        } else if (recreateOnFail && result.getErrorCode() == 5) {
            manager.createVirtualConsumer(callback, consumerLanguage, null);
        } else {
            callback.onResult(result);
        }
    }
}
