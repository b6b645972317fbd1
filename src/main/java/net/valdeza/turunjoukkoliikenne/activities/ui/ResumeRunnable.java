package net.valdeza.turunjoukkoliikenne.activities.ui;

/**
 * The resume work of MainActivity. The first run sets up the session (tabs, view model and
 * receivers of results); every run then refreshes the tickets and the tabs.
 */
class ResumeRunnable implements Runnable {
    final MainActivity activity;

    ResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.viewModel == null) {
            // A start with RELOAD_TRANSACTIONS reloads the shop page once the session is set up.
            activity.reloadTransactions = activity.reloadTransactionsFlag;
            MainActivity.initializeSession(activity);
        }
        MainActivity.refreshOnResume(activity, true);
    }
}
