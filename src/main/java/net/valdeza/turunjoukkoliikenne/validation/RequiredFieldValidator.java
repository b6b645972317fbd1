/*
 * Holds a rule that rejects a field whose text is blank.
 */
package net.valdeza.turunjoukkoliikenne.validation;

/**
 * Rejects an empty or blank field.
 */
public class RequiredFieldValidator extends ValidationRule {

    public RequiredFieldValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(String text) {
        // Trimming first means "   " fails while " a " passes.
        return !text.trim().isEmpty();
    }
}
