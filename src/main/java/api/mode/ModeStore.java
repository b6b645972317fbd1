package api.mode;

import payment.sdk.core.network.NetworkMode;

/**
 * The app's network mode at the start of a start-up flow. Once offline, only a good ping puts the
 * client back online, so each start-up begins online again and lets its requests and pings find
 * out whether the network is there.
 */
public class ModeStore {

    private static ModeStore instance;

    public static synchronized ModeStore getInstance() {
        if (instance == null) {
            instance = new ModeStore();
        }
        return instance;
    }

    /**
     * Puts the client back in online mode for a new start-up.
     */
    public void init() {
        NetworkMode.getInstance().setMode("online_mode");
    }
}
