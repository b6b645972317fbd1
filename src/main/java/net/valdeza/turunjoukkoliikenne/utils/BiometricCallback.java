package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Result of a KeyboardHelper authentication: 1 = success (message carries the stored secret),
 * -3 = cancelled by the user (back to the PIN pad), -1 = nothing to report, any other value = a
 * failure whose message is shown to the user.
 */
public interface BiometricCallback {
    void onResult(int stage, String message);
}
