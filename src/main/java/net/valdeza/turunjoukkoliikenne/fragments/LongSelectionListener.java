/*
 * Callback that receives a selected item id as a long.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface LongSelectionListener {
    void onIdSelected(long j);
}
