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

    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Formats milliseconds since the epoch as "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC.
     */
    public String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public long nowMillis() {
        return now();
    }

    public long currentMillis() {
        return now();
    }

    public long currentTimeMillis() {
        return now();
    }

    /**
     * The current time in the UTC text form of formatTimestamp.
     */
    public String nowString() {
        return formatTimestamp(now());
    }

    /**
     * Same as formatTimestamp: the UTC text form the backend reads.
     */
    public String format(long millis) {
        return formatTimestamp(millis);
    }

    /**
     * Same as formatTimestamp: the UTC text form the backend reads.
     */
    public String formatTime(long millis) {
        return formatTimestamp(millis);
    }

    /**
     * Milliseconds of a time text of the backend (see DateParser); 0 when empty or unreadable.
     */
    public long parseTime(String text) {
        return DateParser.parse(text);
    }

    public long parseTimestamp(String text) {
        return DateParser.parse(text);
    }

    public long parseMillis(String text) {
        return DateParser.parse(text);
    }
}
