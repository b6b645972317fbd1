/*
 * Builds a plain alert from the fragment's arguments each time the dialog is created, so the text
 * is read again whenever the dialog is rebuilt from those arguments.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.payiq.tickets.R;

/**
 * Dialog fragment showing the "message" argument with an OK button.
 */
public class MessageDialog extends DialogFragment {

    public MessageDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments or a "message" entry, the dialog opens with no message text.
        String message = args != null ? args.getString("message") : null;
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.dlg_common_button_ok, null)
                .create();
    }
}
