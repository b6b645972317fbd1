package net.valdeza.turunjoukkoliikenne.fragments;

/**
 * Runs after the error page replaced a failed page: the error page's own load skips the state
 * handling, so the state captured at the failure is put back and handed to the page listener.
 */
class LoadErrorRunnable implements Runnable {
    final WebPageFragment fragment;
    final int state;

    LoadErrorRunnable(WebPageFragment fragment, int state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        fragment.loadState = state;
        if (fragment.pageLoadListener != null) {
            fragment.pageLoadListener.onLoadFinished(state);
        }
    }
}
