package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import net.payiq.tickets.R;

/**
 * A dialog without a title bar whose content is the layout the subclass names.
 */
public abstract class LayoutDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // Window setup failures are ignored so the dialog is still built.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        dialog.setContentView(getLayoutId());
        return dialog;
    }
}
