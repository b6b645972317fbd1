package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import net.payiq.tickets.R;

/**
 * Runs when no alerts arrived within the timeout: the loading state gives way to the no-network
 * text and the retry button. It clears the fragment's timeoutRunnable so a retry can arm it again.
 */
class TimeoutRunnable implements Runnable {
    final ServiceInfoFragment2 fragment;

    TimeoutRunnable(ServiceInfoFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.timeoutRunnable = null;
        if (fragment.getView() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.loadingText.setText(R.string.no_network_message);
        fragment.retryButton.setVisibility(View.VISIBLE);
        fragment.noServiceView.setVisibility(View.VISIBLE);
    }
}
