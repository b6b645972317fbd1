/*
 * Process-wide string flag read and written under the instance lock; setMode stores any string as
 * given, null included, without checking it against the two modes.
 */
package payment.sdk.core.network;

/**
 * Process-wide online/offline mode: "online_mode" or "offline_mode". Starts online.
 */
public class NetworkMode {
    private static NetworkMode instance;
    private String mode = "online_mode";

    public static synchronized NetworkMode getInstance() {
        if (instance == null) {
            instance = new NetworkMode();
        }
        return instance;
    }

    public synchronized void setMode(String mode) {
        this.mode = mode;
    }

    public synchronized String getMode() {
        return mode;
    }
}
