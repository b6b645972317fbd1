/*
 * Row click handler that toggles which adapter position is expanded, reaching the adapter through
 * the row holder's own reference; the second constructor argument is ignored.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final SelectionHolder adapter;

    SelectionClickListener(SelectionHolder adapter, AlertsAdapter adapter1) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Toggle the expanded item
        if (adapter.adapter.selectedPosition == adapter.position) {
            adapter.adapter.selectedPosition = -1;
        } else {
            adapter.adapter.selectedPosition = adapter.position;
        }

        // A full redraw makes the previously expanded row collapse as the new one expands; the
        // item listener is then told about the click.
        adapter.adapter.notifyDataSetChanged();

        if (adapter.adapter.itemListener != null) {
            adapter.adapter.itemListener.onAction(adapter.item, adapter.itemView);
        }
    }
}
