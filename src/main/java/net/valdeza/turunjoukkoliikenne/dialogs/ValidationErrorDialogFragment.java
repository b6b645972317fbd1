/*
 * Extends the status dialog by storing an extra error text in the same arguments bundle. After the
 * parent has built its dialog, that text is written into the parent's no-credentials text view.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.payiq.tickets.R;

/**
 * A denied validation: the ticket's name and validity as in ValidationStatusDialogFragment, with
 * the reason of the denial shown in red.
 */
public class ValidationErrorDialogFragment extends ValidationStatusDialogFragment {

    public void setErrorArguments(String ticketName, long validFrom, long validTo, String message) {
        // The status value is fixed at 0, and the next line expects setStatusArguments to have set
        // the arguments bundle it writes into.
        setStatusArguments(ticketName, validFrom, validTo, 0);
        getArguments().putString("errorMessage", message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String message = getArguments() != null ? getArguments().getString("errorMessage") : null;
        // A missing or empty error text leaves txtNoCredentials exactly as the parent set it.
        if (message != null && !message.isEmpty()) {
            TextView txt = (TextView) dialog.findViewById(R.id.txtNoCredentials);
            txt.setText(message);
            txt.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.red));
            txt.setVisibility(View.VISIBLE);
        }
        return dialog;
    }
}
