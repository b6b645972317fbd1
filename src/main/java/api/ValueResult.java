package api;

import payment.sdk.core.model.ServerResponse;

/**
 * Result of PaymentManager.setSyncFlag: ok, or false with the error to report.
 */
public interface ValueResult {
    void onResult(boolean ok, ServerResponse error);
}
