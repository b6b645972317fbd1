/*
 * Handles the buttons of a dialog from the external web page fragment that offers to open the
 * system date settings.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

class DateSettingsDialogListener implements DialogInterface.OnClickListener {
    final WebExternalPageFragment fragment;
    final Fragment dialogFragment;

    DateSettingsDialogListener(WebExternalPageFragment webExternalPageFragment, Fragment dialogFragment) {
        this.fragment = webExternalPageFragment;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The positive button opens the device date and time settings and keeps the dialog
        // fragment; any other button removes the given dialog fragment, dismisses the dialog and
        // finishes the host activity.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            fragment.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        } else {
            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            // The dialog fragment's lifecycle is capped at STARTED in the same transaction that
            // removes it.
            ft.setMaxLifecycle(dialogFragment, Lifecycle.State.STARTED);
            ft.remove(dialogFragment);
            ft.commit();
            dialogInterface.dismiss();
            fragment.getActivity().finish();
        }
    }
}
