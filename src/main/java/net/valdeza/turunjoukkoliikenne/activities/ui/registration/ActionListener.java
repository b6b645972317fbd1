/*
 * Declares a one-method callback, onAction, that takes no arguments and returns nothing.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

interface ActionListener {
    void onAction();
};
