package common.map.marker.util;

import android.util.Log;

/**
 * Small static helpers shared by the screens: error logging through android.util.Log, message
 * builders and string joins, and linear interpolation for animations.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /**
     * Logs e at error level under tag, with message in front of the exception text.
     */
    public static void log(String message, Exception e, String tag) {
        Log.e(tag, message + (e != null ? e.getMessage() : ""), e);
    }

    /**
     * Same as log.
     */
    public static void logError(String message, Exception e, String tag) {
        log(message, e, tag);
    }

    /**
     * Same as log.
     */
    public static void logException(String message, Exception e, String tag) {
        log(message, e, tag);
    }

    /**
     * A StringBuilder that starts with start.
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder buildMessage(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder messageBuilder(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    /**
     * Same as builder.
     */
    public static StringBuilder startBuilder(String start) {
        return builder(start);
    }

    /**
     * first, separator and second in that order.
     */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    /**
     * value with prefix in front of it.
     */
    public static String withPrefix(String prefix, String value) {
        return prefix + value;
    }

    /**
     * The value a fraction t of the way from start to end; (end - from) * t + start.
     */
    public static float lerp(float end, float from, float t, float start) {
        return (end - from) * t + start;
    }
}
