/*
 * Serializable record of one scheduled transaction reload: when it was scheduled, how long it
 * waits, and the cache tag it uses.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import java.io.Serializable;

class CacheEntry implements Serializable {
    long timestamp;
    long delay;
    String key;

    /**
     * delay comes before timestamp in the arguments; the view model reads timestamp + delay as the
     * due time.
     */
    CacheEntry(MainActivityViewModel viewModel, long delay, long timestamp, String key) {
        this.timestamp = timestamp;
        this.delay = delay;
        this.key = key;
    }
}
