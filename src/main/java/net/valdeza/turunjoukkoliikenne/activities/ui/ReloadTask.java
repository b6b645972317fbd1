/*
 * First-load task posted by the view model's constructor; it runs refreshFromStorage.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

class ReloadTask implements Runnable {
    final MainActivityViewModel viewModel;

    ReloadTask(MainActivityViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        MainActivityViewModel.refreshFromStorage(viewModel);
    }
}
