/*
 * Passes clicks on a product inside a row's inner list up to the outer adapter's
 * selectionListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

import org.json.JSONObject;

class ProductClickForwarder
implements OnProductClickListener {
    final ProductViewHolder holder;

    ProductClickForwarder(ProductViewHolder productViewHolder, ProductsAdapter productsAdapter) {
        this.holder = productViewHolder;
    }

    @Override
    public void onProductClick(JSONObject jSONObject, int n, View view, View view2) {
        // With no listener set, the click is dropped; the click position n is not passed on.
        if (this.holder.adapter.selectionListener != null) {
            // Hands over holder.item, the TicketItem that onBindViewHolder last bound to this row.
            this.holder.adapter.selectionListener.bind(this.holder.item, jSONObject, view, view2);
        }
    }
}
