/*
 * Deferred notify step that ProductsAdapterUpdater posts while the row's nested list is computing
 * a layout.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

class NotifyAdapterRunnable
implements Runnable {
    final ProductsAdapterUpdater updater;

    NotifyAdapterRunnable(ProductsAdapterUpdater productsAdapterUpdater) {
        this.updater = productsAdapterUpdater;
    }

    @Override
    public void run() {
        // Checks the layout state again when the task runs; if the list is still computing a
        // layout, this update is dropped and never retried.
        if (!this.updater.holder.recyclerView.isComputingLayout()) {
            this.updater.holder.productsAdapter.notifyDataSetChanged();
        }
    }
}
