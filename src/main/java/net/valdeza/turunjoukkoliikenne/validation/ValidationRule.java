package net.valdeza.turunjoukkoliikenne.validation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * One check of a text field. validate checks the field's text and shows the rule's error
 * message on the field when the check fails, clearing it when the check passes.
 */
public abstract class ValidationRule {

    private final String errorMessage;

    protected ValidationRule(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Whether text (never null) passes this rule. */
    public abstract boolean isValid(String text);

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Checks the text of layout's edit text; a layout without one counts as empty. */
    public boolean validate(TextInputLayout layout) {
        boolean valid = isValid(textOf(layout));
        layout.setError(valid ? null : errorMessage);
        return valid;
    }

    /** Same as validate. */
    public boolean isValid(TextInputLayout layout) {
        return validate(layout);
    }

    public boolean validate(EditText editText) {
        boolean valid = isValid(editText.getText().toString());
        editText.setError(valid ? null : errorMessage);
        return valid;
    }

    static String textOf(TextInputLayout layout) {
        EditText editText = layout.getEditText();
        return editText != null ? editText.getText().toString() : "";
    }
}
