package net.valdeza.turunjoukkoliikenne.activities.ui;

/**
 * Binds a tab fragment to the MainActivity that hosts it; the products tab reaches the activity
 * through ActivityBindingListenerImpl.
 */
public interface ActivityBindingListener {
}
