/*
 * Shows a loading dialog that can't be cancelled and whose dismissal waits until the fragment is
 * resumed. show() adds a new instance by tag without a state check. dismiss() calls through only
 * while the fragment is resumed, and otherwise sets dismissPending, which onResume turns into a
 * real dismissal.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.payiq.tickets.R;

public class ProgressDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set when dismiss() arrives while not resumed; read by onResume.
     */
    private boolean dismissPending = false;

    // helper method to show the dialog
    public static androidx.fragment.app.DialogFragment show(FragmentManager fm) {
        androidx.fragment.app.DialogFragment newFragment = new ProgressDialog();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(newFragment, "ProgressDialog");
        // commitAllowingStateLoss lets the loading dialog be added even after the host saved its
        // state.
        ft.commitAllowingStateLoss();
        return newFragment;
    }

    @Override
    public void dismiss() {
        // Defers the dismissal until the fragment is resumed
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
        try {
            // Any failure in the window setup is ignored, and the dialog is still built.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        dialog.setOnKeyListener(new ProgressKeyListener(this));
        dialog.setContentView(R.layout.progress_dialog);
        ((TextView)dialog.findViewById(R.id.text_header)).setText(R.string.dlg_loading_title);
        ((TextView)dialog.findViewById(R.id.text)).setText(R.string.dlg_loading_message);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch dismisses it; only dismiss() does.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the postponed dismiss() call once the fragment is resumed.
        if (dismissPending) {
            dismiss();
        }
    }
}
