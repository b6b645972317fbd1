/*
 * Handles taps in the option picker's list. When the fragment's allowedItems filter is non-empty,
 * a tap counts only if the tapped item's value matches an allowed entry. An accepted tap goes to
 * selectionListener, and then the dialog closes.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class ItemSelectionListener implements AdapterView.OnItemClickListener {
    final OptionPickerFragment fragment;

    ItemSelectionListener(OptionPickerFragment p) {
        fragment = p;
    }

    @Override
    public void onItemClick(AdapterView av, View v, int i, long id) {
        boolean match;
        JSONObject selected = fragment.items.optJSONObject(i);
        // Example: with parameter key "zone" and allowedItems [{"zone":"A"}], an item whose value
        // is "A" passes, and one with "B" is ignored.
        if ( fragment.allowedItems.length() > 0 ) {
            match = false;
            for ( int j = 0; j < fragment.allowedItems.length(); j++ ) {
                JSONObject filteredItem = fragment.allowedItems.optJSONObject(j);
                String key = fragment.parameter.optString("key", "");
                String f_val = filteredItem.optString(key);
                String val = selected.optString("value");
                if ( val.equals(f_val) ) {
                    match = true;
                    break;
                }
            }
            if ( ! match ) {
                return;
            }
        }
        // Without a listener the tap is dropped and the dialog stays open.
        if ( fragment.selectionListener != null ) {
            fragment.selectionListener.onItemPicked(fragment.parameter, selected);
            fragment.closeDialog();
        }
    }
}
