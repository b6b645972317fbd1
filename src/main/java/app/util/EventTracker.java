package app.util;

import android.util.Log;

/**
 * Holds where and under which ids usage events are reported: the shop's base URL, the app id and
 * the tracking id of the stored settings.
 */
public class EventTracker {
    private String baseUrl = "";
    private String appId = "";
    private String trackingId = "";

    public synchronized void init(String baseUrl, String appId) {
        this.baseUrl = baseUrl;
        this.appId = appId;
    }

    public synchronized void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Reports one usage event with its detail text to the device log, tagged with the app id and
     * the tracking id.
     */
    public synchronized void log(String event, String detail) {
        Log.i("EventTracker", appId + "/" + trackingId + ": " + event + ": " + detail);
    }

    public void logEvent(String event, String detail) {
        log(event, detail);
    }
}
