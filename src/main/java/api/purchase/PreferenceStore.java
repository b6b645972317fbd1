package api.purchase;

import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file; writes are applied in the background.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
