/*
 * Callback that receives a selected position as an int.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface IntSelectionListener {
    void onIndexSelected(int i);
}
