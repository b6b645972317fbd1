/*
 * Asks the given ListAdapter to redraw whenever the data-change callback fires.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;

class DataSetChangeListener implements DataChangeCallback {
    final ListAdapter adapter;

    DataSetChangeListener(ListAdapter listAdapter) {
        this.adapter = listAdapter;
    }

    @Override
    public void onDataChanged() {
        this.adapter.notifyDataSetChanged();
    }
}
