package api;

import payment.sdk.core.listener.CompletionListener;
import payment.sdk.core.model.ServerResponse;

/**
 * Completion of PaymentManager.fetchListener, fetchListenerWithResult and fetchListenerWithResultSync:
 * after a successful consumer load the event tracker takes the stored tracking id; then the
 * caller's listener, if any, is told.
 */
class ListenerCallback implements CompletionListener {
    final PaymentManager manager;
    final CompletionListener listener;

    ListenerCallback(PaymentManager manager, CompletionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean success, ServerResponse response) {
        if (success) {
            manager.getEventTracker().setTrackingId(manager.getSettingsStore().getTrackingId());
        }
        if (listener != null) {
            listener.onComplete(success, response);
        }
    }
}
