package net.valdeza.turunjoukkoliikenne.activities;

/**
 * Runs shortly after the barcode screen resumes: the product is drawn again with the time now,
 * which also closes the screen when the product has expired meanwhile.
 */
class BarCodeResumeTask implements Runnable {
    final SimpleBarCodeActivity activity;

    BarCodeResumeTask(SimpleBarCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.updateRemainingTime();
        }
    }
}
