package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Done (or the Enter key going down) in the email field hides the keyboard and sends the email
 * as the Send button does.
 */
final class EmailEditorActionListener implements TextView.OnEditorActionListener {
    final SettingsAddVirtuEmailActivity activity;

    EmailEditorActionListener(SettingsAddVirtuEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            activity.onClickSendVirtuEmail(v);
            return true;
        }
        return false;
    }
}
