/*
 * Click listener that passes a row click on to the historyListener of the holder's adapter, and
 * ignores the click while that listener is null.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

class HolderClickListenerAlt implements View.OnClickListener {
    final ProductViewHolder holder;

    HolderClickListenerAlt(ProductViewHolder holder, ProductsAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.adapter.historyListener != null) {
            holder.adapter.historyListener.onAction();
        }
    }
}
