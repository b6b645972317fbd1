package payment.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server-corrected clock. The offset between the server time of the last "serverinfo" answer and
 * the device clock is kept in preferences, so now() follows the server across restarts.
 */
public class TimeSource {
    private static TimeSource instance;
    private SharedPreferences prefs;
    private long offset;

    public static synchronized TimeSource getInstance() {
        if (instance == null) {
            instance = new TimeSource();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("TimeSource", 0);
        offset = prefs.getLong("offset", 0L);
    }

    /**
     * Takes a server time in milliseconds since the epoch.
     */
    public synchronized void setServerTime(long serverMillis) {
        offset = serverMillis - System.currentTimeMillis();
        if (prefs != null) {
            prefs.edit().putLong("offset", offset).apply();
        }
    }

    public synchronized long now() {
        return System.currentTimeMillis() + offset;
    }
}
