/*
 * Forwards each click on the view it is attached to into the owning WebExternalPageFragment's
 * onButtonClick method, and keeps no state of its own.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final WebExternalPageFragment fragment;

    ButtonClickListener(WebExternalPageFragment webExternalPageFragment) {
        this.fragment = webExternalPageFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.onButtonClick();
    }
}
