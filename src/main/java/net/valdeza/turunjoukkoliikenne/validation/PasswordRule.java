package net.valdeza.turunjoukkoliikenne.validation;

import android.content.res.Resources;

import net.payiq.tickets.R;

/**
 * Rejects an empty password field, with the common "field is required" message.
 */
public class PasswordRule extends ValidationRule {

    public PasswordRule(Resources resources) {
        super(resources.getString(R.string.text_validator_field_empty));
    }

    @Override
    public boolean isValid(String text) {
        return !text.isEmpty();
    }
}
