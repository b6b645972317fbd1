package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final TravelcardDetailActivity activity;

    EditorActionListener(TravelcardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for plain IME actions, hence the check. Enter counts only on ACTION_DOWN,
        // so its key-up is not handled again. Returning true consumes the action, so next does not
        // move focus on. Any other action returns false and keeps the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {

            // The system service may be null. The keyboard then stays open, but numberEdit still
            // loses focus.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            activity.numberEdit.clearFocus();
            return true;
        }
        return false;
    }
}
