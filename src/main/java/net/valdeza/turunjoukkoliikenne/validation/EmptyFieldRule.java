package net.valdeza.turunjoukkoliikenne.validation;

/**
 * Rejects an empty or blank field (the rule form used in a TextValidator).
 */
public class EmptyFieldRule extends RequiredFieldValidator {

    public EmptyFieldRule(String errorMessage) {
        super(errorMessage);
    }
}
