package net.valdeza.turunjoukkoliikenne.utils;

import api.PaymentManager;

/**
 * Start-up connection check. stop() pings the backend's api address and tells the listener
 * onAccept when it answered, onDecline when it did not; the answer arrives on the main thread.
 * release() drops the listener, so a ping still under way reports to nobody.
 */
public class ChoiceHandler {

    private ConsentListener listener;

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    /**
     * Runs one check; each call pings again, so the retry view can call it as often as needed.
     */
    public void stop() {
        PaymentManager.getInstance().pingWithApiUrl(reachable -> {
            ConsentListener current = listener;
            if (current == null) {
                return;
            }
            if (reachable) {
                current.onAccept();
            } else {
                current.onDecline();
            }
        });
    }

    public void release() {
        listener = null;
    }
}
