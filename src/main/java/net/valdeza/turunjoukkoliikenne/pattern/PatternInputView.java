/*
 * Wraps one single-line numeric text field in a vertical layout. The keyboard's done action calls
 * the set listener's onComplete, and getText and clear read and reset the digits entered.
 */
package net.valdeza.turunjoukkoliikenne.pattern;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The draw area of the self-service stamp: the validator's code is entered here and finished with
 * the keyboard's done action, which tells the listener.
 */
public class PatternInputView extends LinearLayout {
    private final EditText input;
    private PatternListener listener;

    public PatternInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setSingleLine(true);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Done is consumed only when a listener is set; without one, or for any other action,
            // false lets the field handle the action itself.
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                listener.onComplete();
                return true;
            }
            return false;
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return input.getText().toString();
    }

    public void clear() {
        // Emptying the field does not call the listener.
        input.setText("");
    }
}
