package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Clears ToastMessage.toasting once the shown toast has run its length, so the next toast can
 * show.
 */
class ToastResetRunnable implements Runnable {
    final ToastMessage toastMessage;

    ToastResetRunnable(ToastMessage toastMessage) {
        this.toastMessage = toastMessage;
    }

    @Override
    public void run() {
        synchronized (toastMessage) {
            ToastMessage.toasting = false;
        }
    }
}
