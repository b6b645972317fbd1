package net.valdeza.turunjoukkoliikenne.validation;

/**
 * Rejects a code shorter than minLength characters (surrounding blanks not counted).
 */
public class CouponValidator extends ValidationRule {

    private final int minLength;

    public CouponValidator(String errorMessage, int minLength) {
        super(errorMessage);
        this.minLength = minLength;
    }

    @Override
    public boolean isValid(String text) {
        return text.trim().length() >= minLength;
    }
}
