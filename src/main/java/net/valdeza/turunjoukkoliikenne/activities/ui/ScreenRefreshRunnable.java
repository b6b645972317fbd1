package net.valdeza.turunjoukkoliikenne.activities.ui;

/**
 * Posted shortly after a resume: the service-info and map tabs are added once the server
 * information they need has arrived.
 */
class ScreenRefreshRunnable implements Runnable {
    final MainActivity activity;

    ScreenRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.addServiceFragments();
    }
}
