package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Told the outcome of a ChoiceHandler check: accept when the backend answered, decline when it
 * did not.
 */
public interface ConsentListener {
    void onAccept();

    void onDecline();
}
