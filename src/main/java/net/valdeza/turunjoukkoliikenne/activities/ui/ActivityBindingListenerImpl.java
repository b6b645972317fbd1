/*
 * Keeps a reference to the MainActivity it is built with, as an ActivityBindingListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

class ActivityBindingListenerImpl
implements ActivityBindingListener {
    final MainActivity activity;

    ActivityBindingListenerImpl(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
