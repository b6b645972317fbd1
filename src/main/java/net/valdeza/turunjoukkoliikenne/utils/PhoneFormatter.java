package net.valdeza.turunjoukkoliikenne.utils;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;

import net.payiq.tickets.R;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Phone numbers in international form. A number typed in the national form (leading 0) gets the
 * country code of the region configuration (phone_prefix), a leading 00 becomes +, and spaces,
 * dashes and brackets are dropped.
 */
public class PhoneFormatter {

    private static final Pattern VALID = Pattern.compile("\\+\\d{7,15}");

    /** The number in international form, e.g. "040 123 4567" gives "+358401234567" in region FI. */
    public String format(String number) {
        String digits = number.trim().replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        if (digits.startsWith("0")) {
            return getDefaultNumber() + digits.substring(1);
        }
        return digits;
    }

    /**
     * Checks the number in layout's edit text and shows the "invalid phone number" error on the
     * layout when it is not a number, clearing the error when it is.
     */
    public boolean validate(TextInputLayout layout) {
        EditText editText = layout.getEditText();
        String text = editText != null ? editText.getText().toString() : "";
        boolean valid = VALID.matcher(format(text)).matches();
        layout.setError(valid ? null : layout.getContext().getString(R.string.text_validator_invalid_phone));
        return valid;
    }

    /** Same as validate. */
    public boolean isValid(TextInputLayout layout) {
        return validate(layout);
    }

    /** What an empty phone field starts with: the chosen region's country code. */
    public String getDefaultNumber() {
        String region = PaymentManager.getInstance().getConsumerRegion();
        Properties config = AssetPropertyReader.getInstance().findConfigForRegion(region);
        String prefix = config != null ? config.getProperty("phone_prefix") : null;
        return prefix != null ? prefix : "";
    }

    /** Same as getDefaultNumber. */
    public String getInitialText() {
        return getDefaultNumber();
    }
}
