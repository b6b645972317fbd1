package net.valdeza.turunjoukkoliikenne.validation;

import android.util.Patterns;

/**
 * Rejects text that is not an email address.
 */
public class EmailValidator extends ValidationRule {

    public EmailValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
