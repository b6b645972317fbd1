/*
 * Computes an HmacSHA256 over the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, and
 * hex-encodes it through ValueUtils.toHex; a new Mac is made per call.
 */
package payment.sdk.core.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.util.ValueUtils;

/**
 * HMAC-SHA256 of a UTF-8 string, as lower-case hex.
 */
public class SignatureGenerator {
    public String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return ValueUtils.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any exception, such as a null or empty key, yields an empty string instead of
            // propagating.
            return "";
        }
    }
}
