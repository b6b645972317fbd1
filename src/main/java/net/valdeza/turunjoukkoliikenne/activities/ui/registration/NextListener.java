/*
 * Single-method callback; the phone step calls onNext after storing a valid number.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

public interface NextListener {
    void onNext();
}
