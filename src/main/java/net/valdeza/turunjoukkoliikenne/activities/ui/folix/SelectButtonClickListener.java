package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

/**
 * Hands the selected stop to the fragment's listener. Clicks do nothing without a listener or a
 * selection.
 */
class SelectButtonClickListener implements View.OnClickListener {
    final FolixFromFragment owner;

    SelectButtonClickListener(FolixFromFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null && owner.selectedAddress != null) {
            owner.listener.onAddressSelected(owner.selectedAddress);
        }
    }
}
