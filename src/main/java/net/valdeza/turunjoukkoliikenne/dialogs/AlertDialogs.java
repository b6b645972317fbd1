package net.valdeza.turunjoukkoliikenne.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import net.payiq.tickets.R;

/**
 * One-button alerts: a title and message (string resources or text) with an OK button whose
 * press goes to the given listener.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /** Alert from string resources; 0 leaves the title or the message out. */
    public static DialogUtils show(FragmentManager fm, int titleRes, int messageRes,
                                   DialogInterface.OnClickListener listener) {
        return DialogUtils.show(fm, titleRes, null, messageRes, null,
                R.string.dlg_common_button_ok, 0, listener);
    }

    /** Alert with only a message. */
    public static DialogUtils show(FragmentManager fm, String message,
                                   DialogInterface.OnClickListener listener) {
        return DialogUtils.show(fm, 0, null, 0, message, R.string.dlg_common_button_ok, 0, listener);
    }

    /** Same as show with a message. */
    public static DialogUtils showAlert(FragmentManager fm, String message,
                                        DialogInterface.OnClickListener listener) {
        return show(fm, message, listener);
    }

    /** Same as show with a message. */
    public static DialogUtils showMessage(FragmentManager fm, String message,
                                          DialogInterface.OnClickListener listener) {
        return show(fm, message, listener);
    }

    /** Same as show from string resources. */
    public static DialogUtils showConfirm(FragmentManager fm, int titleRes, int messageRes,
                                          DialogInterface.OnClickListener listener) {
        return show(fm, titleRes, messageRes, listener);
    }

    /** Alert from string resources without a listener. */
    public static DialogUtils showInfo(FragmentManager fm, int titleRes, int messageRes) {
        return show(fm, titleRes, messageRes, null);
    }
}
