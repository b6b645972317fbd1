/*
 * Deferred image load. When run, it hands the captured image list to the adapter's imageLoader,
 * and does nothing if that loader is null at that moment.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import java.util.ArrayList;

class ListUpdateTask implements Runnable {
    final ProductsAdapter adapter;
    final ArrayList images;

    ListUpdateTask(ProductsAdapter adapter, ArrayList images) {
        this.adapter = adapter;
        this.images = images;
    }

    @Override
    public void run() {
        if (adapter.imageLoader != null) {
            adapter.imageLoader.loadImages(images);
        }
    }
}
