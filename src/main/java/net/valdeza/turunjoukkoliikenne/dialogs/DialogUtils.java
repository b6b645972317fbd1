package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.payiq.tickets.R;

/**
 * Alert dialog shown as a fragment. The static methods build and show a message dialog (one OK
 * button) or a confirmation (positive and negative buttons) from string resources or from text;
 * a resource id or text of 0 / null / "" leaves that part out. The returned dialog takes dismiss,
 * accept and confirm listeners that may be set after it is shown.
 */
public class DialogUtils extends DialogFragment {

    /** Told when the positive button of a confirmation is pressed. */
    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    private static final String TAG = "DialogUtils";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_RES = "titleRes";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_RES = "messageRes";
    private static final String ARG_POSITIVE_RES = "positiveRes";
    private static final String ARG_NEGATIVE_RES = "negativeRes";

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnClickListener acceptListener;
    private DialogInterface.OnDismissListener dismissListener;
    private ConfirmListener confirmListener;

    public DialogUtils() {
    }

    /**
     * Builds the dialog arguments and shows it. negativeRes 0 gives a dialog with only the
     * positive button.
     */
    static DialogUtils show(FragmentManager fm, int titleRes, CharSequence title,
                                    int messageRes, CharSequence message, int positiveRes,
                                    int negativeRes, DialogInterface.OnClickListener listener) {
        DialogUtils dialog = new DialogUtils();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES, titleRes);
        args.putCharSequence(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE_RES, messageRes);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putInt(ARG_POSITIVE_RES, positiveRes);
        args.putInt(ARG_NEGATIVE_RES, negativeRes);
        dialog.setArguments(args);
        dialog.clickListener = listener;
        dialog.show(fm, TAG);
        return dialog;
    }

    /** Message dialog with an OK button, from string resources. */
    public static DialogUtils showMessage(FragmentManager fm, int titleRes, int messageRes) {
        return show(fm, titleRes, null, messageRes, null, R.string.dlg_common_button_ok, 0, null);
    }

    /** Message dialog with an OK button, from text. */
    public static DialogUtils showMessage(FragmentManager fm, String title, String message) {
        return show(fm, 0, title, 0, message, R.string.dlg_common_button_ok, 0, null);
    }

    /** Same as showMessage. */
    public static DialogUtils showDialog(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showMessageDialog(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showMessageDialog(FragmentManager fm, String title, String message) {
        return showMessage(fm, title, message);
    }

    /** Same as showMessage. */
    public static DialogUtils showMessageRes(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showMessageResource(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showResourceMessage(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showResourceDialog(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showErrorMessage(FragmentManager fm, int titleRes, int messageRes) {
        return showMessage(fm, titleRes, messageRes);
    }

    /** Same as showMessage. */
    public static DialogUtils showText(FragmentManager fm, String title, String message) {
        return showMessage(fm, title, message);
    }

    /** Same as showMessage. */
    public static DialogUtils showTextDialog(FragmentManager fm, String title, String message) {
        return showMessage(fm, title, message);
    }

    /** Same as showMessage. */
    public static DialogUtils showErrorDialog(FragmentManager fm, String title, String message) {
        return showMessage(fm, title, message);
    }

    /** Same as showMessage. */
    public static DialogUtils showInfoDialog(FragmentManager fm, String title, String message) {
        return showMessage(fm, title, message);
    }

    /**
     * Message dialog with OK and Cancel buttons; listener gets the button pressed.
     */
    public static DialogUtils showMessageDialog(FragmentManager fm, String title, String message,
                                                DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, title, message, listener);
    }

    /** Same as showMessageDialog with a listener. */
    public static DialogUtils showDialog(FragmentManager fm, String title, String message,
                                         DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, title, message, listener);
    }

    /**
     * Confirmation with OK and Cancel buttons, from string resources. The confirm listener set
     * with setOnConfirmListener is told about the OK button.
     */
    public static DialogUtils showConfirmDialog(FragmentManager fm, int titleRes, int messageRes) {
        return showConfirmDialog(fm, titleRes, messageRes, null);
    }

    /** Confirmation with OK and Cancel buttons, from string resources. */
    public static DialogUtils showConfirmDialog(FragmentManager fm, int titleRes, int messageRes,
                                                DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, R.string.dlg_common_button_ok,
                R.string.dlg_common_button_cancel, listener);
    }

    /** Confirmation with the given button texts, from string resources. */
    public static DialogUtils showConfirmDialog(FragmentManager fm, int titleRes, int messageRes,
                                                int positiveRes, int negativeRes,
                                                DialogInterface.OnClickListener listener) {
        return show(fm, titleRes, null, messageRes, null, positiveRes, negativeRes, listener);
    }

    /** Confirmation with OK and Cancel buttons, from text. */
    public static DialogUtils showConfirmDialog(FragmentManager fm, String title, String message,
                                                DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, title, message, R.string.dlg_common_button_ok,
                R.string.dlg_common_button_cancel, listener);
    }

    /** Confirmation with the given button texts, from text. */
    public static DialogUtils showConfirmDialog(FragmentManager fm, String title, String message,
                                                int positiveRes, int negativeRes,
                                                DialogInterface.OnClickListener listener) {
        return show(fm, 0, title, 0, message, positiveRes, negativeRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showConfirm(FragmentManager fm, int titleRes, int messageRes,
                                          DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showConfirm(FragmentManager fm, int titleRes, int messageRes,
                                          int positiveRes, int negativeRes,
                                          DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, positiveRes, negativeRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showConfirmation(FragmentManager fm, int titleRes, int messageRes,
                                               int positiveRes, int negativeRes,
                                               DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, positiveRes, negativeRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showChoiceDialog(FragmentManager fm, int titleRes, int messageRes,
                                               int positiveRes, int negativeRes,
                                               DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, positiveRes, negativeRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showNfcDialog(FragmentManager fm, int titleRes, int messageRes,
                                            int positiveRes, int negativeRes,
                                            DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, positiveRes, negativeRes, listener);
    }

    /** Confirmation without a title. */
    public static DialogUtils showConfirmMessage(FragmentManager fm, int messageRes,
                                                 DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, 0, messageRes, listener);
    }

    /** Same as showConfirmDialog. */
    public static DialogUtils showAcceptDialog(FragmentManager fm, int titleRes, int messageRes,
                                               DialogInterface.OnClickListener listener) {
        return showConfirmDialog(fm, titleRes, messageRes, listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Same as setOnDismissListener. */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** Told when the positive (OK) button is pressed. */
    public void setAcceptListener(DialogInterface.OnClickListener listener) {
        this.acceptListener = listener;
    }

    /** Told when the positive button is pressed. */
    public void setOnConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        CharSequence title = text(context, args.getInt(ARG_TITLE_RES), args.getCharSequence(ARG_TITLE));
        CharSequence message = text(context, args.getInt(ARG_MESSAGE_RES), args.getCharSequence(ARG_MESSAGE));
        int positiveRes = args.getInt(ARG_POSITIVE_RES, R.string.dlg_common_button_ok);
        int negativeRes = args.getInt(ARG_NEGATIVE_RES);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveRes, this::onButton);
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, this::onButton);
        }
        return builder.create();
    }

    private void onButton(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (acceptListener != null) {
                acceptListener.onClick(dialog, which);
            }
            if (confirmListener != null) {
                confirmListener.onConfirm(dialog);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** The resource text when resId is set, otherwise the given text. */
    private static CharSequence text(Context context, int resId, CharSequence value) {
        return resId != 0 ? context.getText(resId) : value;
    }
}
