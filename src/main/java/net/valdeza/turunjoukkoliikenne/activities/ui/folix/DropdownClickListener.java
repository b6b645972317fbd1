/*
 * Opens the drop-down list of the owning FolixFromFragment's locationInput whenever the view it is
 * attached to is clicked.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

class DropdownClickListener implements View.OnClickListener {
    final FolixFromFragment owner;

    DropdownClickListener(FolixFromFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.locationInput.showDropDown();
    }
}
