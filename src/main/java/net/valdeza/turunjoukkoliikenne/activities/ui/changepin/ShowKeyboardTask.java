/*
 * Delayed task posted by clearPinInput that focuses the PIN field and asks for the soft keyboard.
 * It returns without acting if the field is unbound or the fragment has no activity. When focus is
 * granted, it also sets the window's soft input mode to always visible.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable{

    ShowKeyboardTask(EnterOldPinFragment self) {
        fragment = self;
    }

    @Override
    public void run() {
        if (fragment.pinEdit == null || fragment.getActivity() == null) {
            return;
        }
        fragment.pinEdit.requestFocus();

        if (fragment.pinEdit.requestFocus()) {
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(fragment.pinEdit, InputMethodManager.SHOW_IMPLICIT);

    }

    final EnterOldPinFragment fragment;
}
