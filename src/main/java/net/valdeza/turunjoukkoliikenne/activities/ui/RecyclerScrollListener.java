/*
 * Scroll listener that passes each scroll-state change, with the new state, to the fragment's
 * scrollToSelected; scroll offsets are left to the base class.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.recyclerview.widget.RecyclerView;

class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    final ProductsListFragment fragment;

    RecyclerScrollListener(ProductsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        fragment.scrollToSelected(recyclerView, i);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
    }
}
