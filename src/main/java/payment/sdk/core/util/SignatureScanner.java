package payment.sdk.core.util;

import org.json.JSONObject;

import javax.crypto.Mac;

import app.util.ValueUtils;

/**
 * Checks the "hash" of a backend answer. init() tests once that HmacSHA512 is available; without
 * it answers are accepted unchecked.
 */
public final class SignatureScanner {
    private static boolean available;

    private SignatureScanner() {
    }

    public static synchronized void init() {
        try {
            Mac.getInstance("HmacSHA512");
            available = true;
        } catch (Exception e) {
            available = false;
        }
    }

    /**
     * An answer without "hash" passes; one with a hash passes only when it equals the HMAC of the
     * answer made with the shop secret.
     */
    public static synchronized boolean verify(JSONObject answer, String secret) {
        if (!available || !answer.has("hash")) {
            return true;
        }
        return ValueUtils.sign(answer, secret).equalsIgnoreCase(answer.optString("hash"));
    }
}
