package api.error;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the screens show for a failed request: the error code, its category, a title, the message
 * and a longer description, plus the names the server lists for the rejected fields.
 * Parsed from the "error" object of a response; the keys mirror the getters.
 */
public class ErrorDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Category of an error that never reached the server (no connection). */
    public static final int TYPE_NETWORK = 1;
    /** Category of an error the server answered with. */
    public static final int TYPE_SERVER = 2;

    private int code;
    private int errorType;
    private String title = "";
    private String message = "";
    private String description = "";
    private String[] parameters = new String[0];

    public ErrorDetails() {
    }

    public ErrorDetails(int code, int errorType, String message) {
        this.code = code;
        this.errorType = errorType;
        this.message = message != null ? message : "";
    }

    public ErrorDetails(JSONObject json) {
        this.code = json.optInt("code");
        this.errorType = json.optInt("errorType", TYPE_SERVER);
        this.title = json.optString("title");
        this.message = json.optString("message");
        this.description = json.optString("description");
        JSONArray params = json.optJSONArray("parameters");
        if (params != null) {
            this.parameters = new String[params.length()];
            for (int i = 0; i < params.length(); i++) {
                this.parameters[i] = params.optString(i);
            }
        }
    }

    public int getCode() {
        return code;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * Same value as getErrorType().
     */
    public int getType() {
        return errorType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The message when there is one, otherwise the description.
     */
    public String getUserMessage() {
        return message.isEmpty() ? description : message;
    }

    public String[] getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
