package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

/**
 * Declares a one-method callback, onDone, with no arguments or result.
 */
public interface SimpleListener {
    void onDone();
};
