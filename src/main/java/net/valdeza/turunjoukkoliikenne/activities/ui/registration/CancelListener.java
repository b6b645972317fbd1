/*
 * Single-method callback; the phone step calls onCancel when its cancel label is tapped.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

interface CancelListener {
    void onCancel();
}
