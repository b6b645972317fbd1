package app.util;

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
}
