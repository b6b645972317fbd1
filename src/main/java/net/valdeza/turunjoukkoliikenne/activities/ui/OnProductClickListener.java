package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;

import org.json.JSONObject;

/**
 * Told by ProductsInnerAdapter when a display item of a ticket is clicked: the item's JSON, its
 * position, the clicked view and, for items that select the ticket, the row view.
 */
public interface OnProductClickListener {
    void onProductClick(JSONObject item, int position, View view, View rowView);
}
