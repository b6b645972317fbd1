package sdk.core.api.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the backend's time texts: ISO-8601 UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" (also with
 * milliseconds), or "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
public final class DateParser {

    private DateParser() {
    }

    /**
     * Milliseconds since the epoch, or 0 when the text is null, empty or not a time.
     */
    public static long parse(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(pattern.endsWith("'Z'") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            format.setLenient(false);
            try {
                return format.parse(text).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }
}
