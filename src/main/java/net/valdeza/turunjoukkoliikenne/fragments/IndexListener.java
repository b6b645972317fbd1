/*
 * Callback contract that passes a new integer index to a listener.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface IndexListener {
    void onIndexChanged(int index);
}
