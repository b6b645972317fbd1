package payment.sdk.core.model;

import org.json.JSONObject;

import payment.sdk.core.util.TimeSource;

/**
 * One answer of the backend for one controller. code 0 is success; any other code is an error
 * (1 no network, 2 bad answer, 3 bad signature, others come from the server or the client checks).
 */
public class ServerResponse {
    private String controller;
    private int code;
    private String message;
    private Object content;
    private JSONObject raw;
    private long timestamp;
    private boolean cached;
    private String permission;

    public ServerResponse() {
        this("", 0, "");
    }

    public ServerResponse(String controller, int code, String message) {
        this.controller = controller;
        this.code = code;
        this.message = message;
        this.timestamp = TimeSource.getInstance().now();
    }

    public ServerResponse(String controller, JSONObject raw, Object content) {
        this(controller, 0, raw.optString("message", ""));
        this.raw = raw;
        this.content = content;
    }

    public String getController() {
        return controller;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public Object getContent() {
        return content;
    }

    public boolean hasContent() {
        return content != null;
    }

    /**
     * The answer's "state" value, e.g. "accept", "pending" or "reject"; empty when absent.
     */
    public String getState() {
        return raw == null ? "" : raw.optString("state", "");
    }

    public JSONObject getRaw() {
        return raw;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
