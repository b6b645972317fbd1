/*
 * Runs as the delayed retry that ServiceInfoViewModel.scheduleRetry posts. It counts the attempt,
 * marks the view model as loading and issues one alerts request. AlertsLoadCallback receives the
 * response and may schedule the next retry.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.HttpRequestTask;

class AlertsRetryTask implements Runnable {
    final ServiceInfoViewModel viewModel;

    AlertsRetryTask(ServiceInfoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.retryCount++;
        viewModel.getLoading().setValue(true);

        String url = PaymentManager.getInstance().getApiUrl();
        HttpRequestTask task = new HttpRequestTask(url, new AlertsLoadCallback(this));
        task.setRetryEnabled(false);
        task.execute(new String[0]);
    }
}
