/*
 * Holds the MainActivity it is constructed with, as an ActivityRefreshCallback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

class ActivityRefreshCallbackImpl
implements ActivityRefreshCallback {
    final MainActivity activity;

    ActivityRefreshCallbackImpl(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
