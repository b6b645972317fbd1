/*
 * One row of ProductsAdapter, set up by view type in the constructor. Types 2 and 3 are history
 * toggle rows and only get a click listener on their toggle button. Every other type gets its own
 * ProductsInnerAdapter and a nested RecyclerView, which use the outer adapter's shared view pool,
 * logo downloader and barcode generator when those are available. Changes in the inner data reach
 * ProductsAdapterUpdater through updateListener, and clicks on inner products go to
 * ProductClickForwarder.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.SnappingLinearLayoutManager;
import net.payiq.tickets.R;

public class ProductViewHolder
extends RecyclerView.ViewHolder {
    final ProductsAdapter adapter;
    public TicketItem item;
    ProductsInnerAdapter productsAdapter;
    RecyclerView recyclerView;
    /**
     * Field initialisers run right after super(), so this listener already exists when the
     * constructor body hands it to the inner adapter.
     */
    DataChangeCallback updateListener = new ProductsAdapterUpdater(this);

    /**
     * Hidden rows also get 0×0 layout params, so GONE rows take up no space in the outer list.
     */
    void setItemVisible(boolean bl) {
        if (bl) {
            this.itemView.setVisibility(View.VISIBLE);
            this.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            this.itemView.setVisibility(View.GONE);
            this.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    public ProductViewHolder(ProductsAdapter productsAdapter, View view, int n) {
        super(view);
        this.adapter = productsAdapter;
        // Stores the holder as the view's tag so code holding only the view can reach it.
        this.itemView.setTag(this);
        if (n == 2) {
            view.findViewById(R.id.toggleHistoryButton).setOnClickListener((View.OnClickListener)new HolderClickListener(this, productsAdapter));
            return;
        }
        if (n == 3) {
            view.findViewById(R.id.toggleHistoryButton).setOnClickListener((View.OnClickListener)new HolderClickListenerAlt(this, productsAdapter));
            return;
        }
        // Row types other than 2 and 3, including the footer type 4, get an inner adapter before
        // the recyclerView lookup.
        this.productsAdapter = new ProductsInnerAdapter();
        this.productsAdapter.setUpdateListener(this.updateListener);
        this.recyclerView = view.findViewById(R.id.product_recyclerview);
        // Layouts without a product_recyclerview stop here, which leaves recyclerView null.
        if (this.recyclerView == null) {
            return;
        }
        // When the outer adapter has a shared pool, all nested lists reuse one set of recycled
        // views.
        if (productsAdapter.recycledViewPool != null) {
            this.recyclerView.setRecycledViewPool(productsAdapter.recycledViewPool);
        }
        ((SimpleItemAnimator)this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        // Setting the animator to null turns off item animations on the nested list completely.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(this.productsAdapter);
        this.recyclerView.setLayoutManager(new SnappingLinearLayoutManager(view.getContext(), 1, false));
        // The logo downloader and barcode generator are created once per outer adapter and shared
        // by every holder.
        this.productsAdapter.setLogoDownloader(ProductsAdapter.getLogoDownloader(productsAdapter, view.getContext()));
        this.productsAdapter.setImageLoader(ProductsAdapter.getImageLoader(productsAdapter, view.getContext()));
        view.setOnClickListener((View.OnClickListener)new NoOpClickListener(this, productsAdapter));
        this.productsAdapter.setOnProductClickListener(new ProductClickForwarder(this, productsAdapter));
    }
}
