/*
 * Dismiss listener for WebShopFragment dialogs; it ignores the fragment and does nothing when a
 * dialog closes.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;

class SilentDismissListener implements DialogInterface.OnDismissListener {
    SilentDismissListener(WebShopFragment webShopFragment) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
