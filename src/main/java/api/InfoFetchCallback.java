package api;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchInfo once setSyncFlag allows it: loads serverinfo and shopinfo with the
 * given cache mode; a refusal goes to the handler's onError.
 */
class InfoFetchCallback implements ValueResult {
    final PaymentManager manager;
    final ResultHandler handler;
    final String cacheMode;

    InfoFetchCallback(PaymentManager manager, ResultHandler handler, String cacheMode) {
        this.manager = manager;
        this.handler = handler;
        this.cacheMode = cacheMode;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (ok) {
            manager.loadServerInfo(handler, cacheMode);
        } else {
            handler.onError(error);
        }
    }
}
