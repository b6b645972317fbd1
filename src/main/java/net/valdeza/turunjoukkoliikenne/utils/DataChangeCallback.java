package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Told when data a screen shows (such as a merchant logo) has changed.
 */
public interface DataChangeCallback {
    void onDataChanged();
}
