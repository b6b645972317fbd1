package api;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchAfterPing once setSyncFlag allows it: pings the base URL and, when it
 * answers, loads serverinfo and shopinfo with the given cache mode. An unreachable server gives
 * onError with code 1; a refusal is passed to onError as is.
 */
class AfterPingCallback implements ValueResult {
    final PaymentManager manager;
    final ResultHandler handler;
    final String cacheMode;

    AfterPingCallback(PaymentManager manager, ResultHandler handler, String cacheMode) {
        this.manager = manager;
        this.handler = handler;
        this.cacheMode = cacheMode;
    }

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            handler.onError(error);
            return;
        }
        manager.pingWithBaseUrl(reachable -> {
            if (reachable) {
                manager.loadServerInfo(handler, cacheMode);
            } else {
                handler.onError(new ServerResponse("ping", 1, "No network"));
            }
        });
    }
}
