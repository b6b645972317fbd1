/*
 * Appends each list entry to a URL as an encoded query parameter through Android's Uri.Builder and
 * returns the resulting text.
 */
package payment.sdk.core.util;

import android.net.Uri;

import java.util.List;

/**
 * Appends "key=value" parameters to a URL as a URL-encoded query.
 */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    public static String build(String url, List params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Object o : params) {
                String p = String.valueOf(o);
                int eq = p.indexOf('=');
                // Splits at the first '=': "a=b=c" gives key a and value "b=c", while "=x" (eq 0)
                // or "a" (no '=') becomes a key with an empty value.
                if (eq > 0) {
                    builder.appendQueryParameter(p.substring(0, eq), p.substring(eq + 1));
                } else if (!p.isEmpty()) {
                    builder.appendQueryParameter(p, "");
                }
            }
        }
        return builder.build().toString();
    }
}
