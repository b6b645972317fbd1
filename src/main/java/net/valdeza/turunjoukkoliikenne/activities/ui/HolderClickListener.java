/*
 * Click listener that forwards a row click to the adapter's historyListener, which it reaches
 * through the holder; clicks are dropped while no listener is set.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

class HolderClickListener implements View.OnClickListener {
    final ProductViewHolder holder;

    HolderClickListener(ProductViewHolder holder, ProductsAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.adapter.historyListener != null) {
            holder.adapter.historyListener.onAction();
        }
    }
}
