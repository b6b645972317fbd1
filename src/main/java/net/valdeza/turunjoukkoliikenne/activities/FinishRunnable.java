package net.valdeza.turunjoukkoliikenne.activities;

/**
 * Ends the capture screen as cancelled once the denial has been shown.
 */
class FinishRunnable implements Runnable {
    final CaptureActivity activity;

    FinishRunnable(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CaptureActivity.finishCancelled(activity);
    }
}
