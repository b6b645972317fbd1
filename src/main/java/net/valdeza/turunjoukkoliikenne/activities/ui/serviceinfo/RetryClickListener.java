package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

import net.payiq.tickets.R;

/**
 * The retry button: shows the loading state again, asks the view model for the alerts and arms
 * the timeout.
 */
class RetryClickListener implements View.OnClickListener {
    final ServiceInfoFragment2 fragment;

    RetryClickListener(ServiceInfoFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.retryButton.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.loadingText.setText(R.string.app_loading);
        if (fragment.viewModel != null) {
            fragment.viewModel.refresh(false);
        }
        fragment.getTimeoutRunnable();
    }
}
