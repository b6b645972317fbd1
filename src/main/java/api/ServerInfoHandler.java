package api;

import android.util.Log;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

/**
 * Handles the background serverinfo+shopinfo load started by setSyncFlag. The caller's result was
 * already reported; on success the language is resolved again, now against the shop's languages,
 * which stores and applies it.
 */
class ServerInfoHandler implements ResultHandler {
    final PaymentManager manager;
    final ValueResult result;

    ServerInfoHandler(PaymentManager manager, ValueResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void onSuccess(ServerResponse response) {
        manager.getLanguage();
    }

    @Override
    public void onError(ServerResponse error) {
        Log.e("ServerInfoHandler", "Loading server info failed: " + error.getCode() + " " + error.getMessage());
    }
}
