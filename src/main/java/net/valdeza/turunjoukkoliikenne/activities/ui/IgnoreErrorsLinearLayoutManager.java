package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout manager of the ticket list. The list is refilled in place while it may be laid
 * out, so an inconsistency during layout is logged instead of ending the app.
 */
class IgnoreErrorsLinearLayoutManager extends LinearLayoutManager {
    final ProductsListFragment fragment;

    IgnoreErrorsLinearLayoutManager(ProductsListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ProductsListFragment", "Inconsistency in the ticket list layout", e);
        }
    }
}
