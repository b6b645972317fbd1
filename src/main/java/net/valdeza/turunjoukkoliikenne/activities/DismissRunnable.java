package net.valdeza.turunjoukkoliikenne.activities;

/**
 * Closes a screen after its message has been shown: the capture screen ends with success (the
 * ticket was validated), the message screen simply closes.
 */
class DismissRunnable implements Runnable {
    private final CaptureActivity captureActivity;
    private final DisplayMessageActivity messageActivity;

    DismissRunnable(CaptureActivity activity) {
        this.captureActivity = activity;
        this.messageActivity = null;
    }

    DismissRunnable(DisplayMessageActivity activity) {
        this.captureActivity = null;
        this.messageActivity = activity;
    }

    @Override
    public void run() {
        if (captureActivity != null) {
            CaptureActivity.finishWithSuccess(captureActivity);
        } else if (messageActivity != null && !messageActivity.isFinishing()) {
            messageActivity.finish();
        }
    }
}
