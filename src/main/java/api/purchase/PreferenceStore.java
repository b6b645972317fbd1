package api.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to one SharedPreferences file; writes are applied in the background.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Same as contains: whether a value is stored under the key.
     */
    public boolean isSet(String key) {
        return contains(key);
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

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A copy of the stored set, empty when there is none.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Writes the pending changes to storage now.
     */
    public void save(Context context) {
        prefs.edit().commit();
    }
}
