package payment.sdk.core.listener;

/**
 * Receives the outcome of a ping, on the main thread.
 */
public interface PingListener {
    void onPing(boolean reachable);
}
