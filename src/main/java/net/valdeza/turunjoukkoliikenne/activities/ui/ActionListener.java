/*
 * Declares a no-argument callback; the holder click listeners call it through the adapter's
 * historyListener field.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

public interface ActionListener {
    void onAction();
}
