/*
 * Callback pair reporting when a load of a given type starts and finishes.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface PageLoadListener {
    void onLoadStarted(int loadType);
    void onLoadFinished(int loadType);
}
