package payment.sdk.core.settings;

import payment.sdk.core.model.ServerResponse;

/**
 * Split result callback: onSuccess for code 0, onError for any other code.
 */
public interface ResultHandler {
    void onSuccess(ServerResponse response);

    void onError(ServerResponse error);
}
