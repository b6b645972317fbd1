/*
 * Callback receiving a selected time as a long value.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface TimeSelectListener {
    void onTimeSelected(long time);
}
