package net.valdeza.turunjoukkoliikenne.validation;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rules checked together. Every rule is checked; when some fail, the field shows the
 * message of the last failing rule, so a rule added later (such as "required" after "email")
 * takes precedence.
 */
public class TextValidator {

    private final List<ValidationRule> rules = new ArrayList<>();

    public void addRule(ValidationRule rule) {
        rules.add(rule);
    }

    /** Same as addRule. */
    public void addValidator(ValidationRule rule) {
        addRule(rule);
    }

    /** Same as addRule. */
    public void add(ValidationRule rule) {
        addRule(rule);
    }

    public boolean validate(TextInputLayout layout) {
        String text = ValidationRule.textOf(layout);
        String error = null;
        for (ValidationRule rule : rules) {
            if (!rule.isValid(text)) {
                error = rule.getErrorMessage();
            }
        }
        layout.setError(error);
        return error == null;
    }
}
