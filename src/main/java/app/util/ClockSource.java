package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sdk.core.api.util.date.DateParser;

/**
 * Device clock in milliseconds and its UTC text form.
 */
public class ClockSource {
    private static ClockSource instance;

    public static synchronized ClockSource getInstance() {
        if (instance == null) {
            instance = new ClockSource();
        }
        return instance;
    }

    /**
     * Formats milliseconds since the epoch as "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC.
     */
    public String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The current time in the UTC text form of formatTimestamp.
     */
    public String nowString() {
        return formatTimestamp(currentTimeMillis());
    }

    /**
     * Milliseconds of a time text of the backend (see DateParser); 0 when empty or unreadable.
     */
    public long parseTimestamp(String text) {
        return DateParser.parse(text);
    }
}
