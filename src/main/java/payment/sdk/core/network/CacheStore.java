/*
 * Process-wide map from string keys to arbitrary objects behind a lazily created singleton; every
 * read, write and clear locks the one instance.
 */
package payment.sdk.core.network;

import java.util.HashMap;

/**
 * In-memory store of cached responses keyed by controller name.
 */
public class CacheStore {
    private static CacheStore instance;
    /**
     * A put under an existing key replaces its value; get returns null for an absent key.
     */
    private final HashMap<String, Object> entries = new HashMap<>();

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
