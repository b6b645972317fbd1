package net.valdeza.turunjoukkoliikenne.validation;

/**
 * The rules a field must all pass; see TextValidator.
 */
public class ValidatorChain extends TextValidator {
}
