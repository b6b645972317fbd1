/*
 * Sends data changes from a row's inner adapter to the outer adapter. When the nested list is
 * computing a layout, it posts a NotifyAdapterRunnable instead, because RecyclerView does not
 * accept change notifications during layout.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.util.Log;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;

class ProductsAdapterUpdater
implements DataChangeCallback {
    final ProductViewHolder holder;

    ProductsAdapterUpdater(ProductViewHolder productViewHolder) {
        this.holder = productViewHolder;
    }

    @Override
    public void onDataChanged() {
        try {
            if (!this.holder.recyclerView.isComputingLayout()) {
                this.holder.adapter.notifyDataSetChanged();
            } else {
                // Handler() binds to the calling thread's Looper and throws without one; the catch
                // below logs that failure.
                new Handler().post(new NotifyAdapterRunnable(this));
            }
        }
        catch (Exception exception) {
            Log.e("ProductsRecyclerAdapter", "Exception updating logo", exception);
        }
    }
}
