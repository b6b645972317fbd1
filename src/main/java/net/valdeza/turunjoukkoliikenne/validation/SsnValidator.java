package net.valdeza.turunjoukkoliikenne.validation;

import java.util.regex.Pattern;

/**
 * Rejects text that is not a Finnish personal identity code: DDMMYY, a century sign, a three
 * digit individual number and the check character (the nine digits modulo 31).
 */
public class SsnValidator extends ValidationRule {

    private static final Pattern FORMAT = Pattern.compile("\\d{6}[-+A-FU-Y]\\d{3}[0-9A-Y]");
    private static final String CHECK_CHARS = "0123456789ABCDEFHJKLMNPRSTUVWXY";

    public SsnValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(String text) {
        String code = text.trim().toUpperCase();
        if (!FORMAT.matcher(code).matches()) {
            return false;
        }
        long number = Long.parseLong(code.substring(0, 6) + code.substring(7, 10));
        return CHECK_CHARS.charAt((int) (number % 31)) == code.charAt(10);
    }
}
