package api.purchase;

import api.model.LoanStore;
import api.model.PurchaseResult;

/**
 * Result of reloading a logged-in virtual consumer. Success keeps the consumer's code and is passed
 * on; a failure falls back to a full login, which may recreate the consumer.
 */
class LoginCallback implements ConsumerCallback {
    final VirtualConsumerManager manager;
    final ConsumerCallback callback;
    final String consumerLanguage;

    LoginCallback(VirtualConsumerManager manager, ConsumerCallback callback, String consumerLanguage) {
        this.manager = manager;
        this.callback = callback;
        this.consumerLanguage = consumerLanguage;
    }

    @Override
    public void onResult(PurchaseResult result) {
        if (result.isSuccess()) {
            LoanStore consumer = result.getData();
            VirtualConsumerManager.saveConsumerFromResponse(manager, consumer);
            callback.onResult(result);
        } else {
            manager.fetchConsumer(callback, consumerLanguage, true);
        }
    }
}
