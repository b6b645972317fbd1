/*
 * Receives the outcome of submitting a new PIN.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface PinResultListener {
    void onPinResult(boolean pinExists);
}
