package api;

import payment.sdk.core.listener.PingListener;
import payment.sdk.core.network.NetworkMode;

/**
 * Sets the network mode from the ping outcome (online when reachable, else offline), then tells
 * the caller's listener, if any.
 */
class PingResponseHandler implements PingListener {
    final PaymentManager manager;
    final PingListener listener;

    PingResponseHandler(PaymentManager manager, PingListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onPing(boolean reachable) {
        NetworkMode.getInstance().setMode(reachable ? "online_mode" : "offline_mode");
        if (listener != null) {
            listener.onPing(reachable);
        }
    }
}
