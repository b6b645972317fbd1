package api.model;

import api.error.ErrorDetails;
import api.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Outcome of one backend request. status 1 means success; errorCode says why a request failed
 * (1: no connection). data holds what the response parser made of the reply (a LoanStore, a
 * ProductQuery, a list of ConsumerFile ...), the reply itself stays available as JSON.
 * Keys read from the reply: status, state, errorCode, message, error, queryCode, url,
 * needsActivation, pending, internalError. Passed between screens as an Intent extra; the parsed
 * data and the request stay behind, the reply is carried as text.
 */
public class PurchaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_OK = 1;

    private final String service;
    private transient ApiRequest request;
    private transient JSONObject response;
    private String responseText;
    private transient Object data;
    private int status;
    private String state = "";
    private int errorCode;
    private String message = "";
    private ErrorDetails error;
    private String queryCode = "";
    private String url = "";
    private boolean needsActivation;
    private ArrayList<String> pendingList = new ArrayList<>();
    private int internalError;
    private final long timestamp = System.currentTimeMillis();

    /**
     * A failed result that never got a reply: errorCode says why.
     */
    public PurchaseResult(String service, int errorCode, String message) {
        this.service = service;
        this.errorCode = errorCode;
        this.message = message != null ? message : "";
    }

    /**
     * A result read from the server's reply to request.
     */
    public PurchaseResult(String service, ApiRequest request, JSONObject response) {
        this.service = service;
        this.request = request;
        this.response = response;
        this.responseText = response != null ? response.toString() : null;
        reload();
    }

    /**
     * Reads the status fields again from the stored reply.
     */
    public void reload() {
        if (response == null && responseText != null) {
            try {
                response = new JSONObject(responseText);
            } catch (org.json.JSONException e) {
                return;
            }
        }
        if (response == null) {
            return;
        }
        status = response.optInt("status");
        state = response.optString("state");
        errorCode = response.optInt("errorCode");
        message = response.optString("message");
        JSONObject err = response.optJSONObject("error");
        error = err != null ? new ErrorDetails(err) : null;
        queryCode = response.optString("queryCode");
        url = response.optString("url");
        needsActivation = response.optBoolean("needsActivation");
        internalError = response.optInt("internalError");
        pendingList = new ArrayList<>();
        JSONArray pending = response.optJSONArray("pending");
        if (pending != null) {
            for (int i = 0; i < pending.length(); i++) {
                pendingList.add(pending.optString(i));
            }
        }
    }

    /**
     * Drops the reply and the parsed data once the caller is done with them.
     */
    public void release() {
        response = null;
        responseText = null;
        data = null;
    }

    public String getService() {
        return service;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The parsed data, typed as the caller expects it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /**
     * Same as getData(), for list replies.
     */
    public Object getItems() {
        return data;
    }

    /**
     * Same as getData(), for file list replies.
     */
    public Object getFiles() {
        return data;
    }

    /**
     * Same as getData(), for product query replies.
     */
    public Object getQuery() {
        return data;
    }

    public JSONObject getJson() {
        if (response == null && responseText != null) {
            reload();
        }
        return response;
    }

    /**
     * Same as getJson().
     */
    public JSONObject getResponse() {
        return getJson();
    }

    /**
     * Same as getJson().
     */
    public JSONObject getResponseJson() {
        return getJson();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same as getStatus().
     */
    public int getStatusCode() {
        return status;
    }

    /**
     * Same as getStatus().
     */
    public int getStatusId() {
        return status;
    }

    /**
     * Same as getStatus().
     */
    public int getType() {
        return status;
    }

    public boolean isSuccess() {
        return status == STATUS_OK;
    }

    /**
     * Same as isSuccess().
     */
    public boolean isSuccessful() {
        return isSuccess();
    }

    /**
     * True once the server has answered, whatever it answered.
     */
    public boolean isComplete() {
        return responseText != null;
    }

    /**
     * True when the server reports the request completed (status 16), which the screens take as a
     * success like status 1.
     */
    public boolean isCompleted() {
        return status == 16;
    }

    /**
     * The transaction state the server reports: "accept", "pending", "reject" or "error".
     */
    public String getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Same as getErrorCode().
     */
    public int getCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same as getMessage().
     */
    public String getErrorText() {
        return message;
    }

    /**
     * The reply's error details; a failure without them gets details from its errorCode and
     * message, as the screens read them from every failed result.
     */
    public ErrorDetails getError() {
        if (error == null && !isSuccess()) {
            return new ErrorDetails(errorCode, errorCode == 1 ? ErrorDetails.TYPE_NETWORK : ErrorDetails.TYPE_SERVER, message);
        }
        return error;
    }

    public int getInternalError() {
        return internalError;
    }

    public String getQueryCode() {
        return queryCode;
    }

    public String getUrl() {
        return url;
    }

    public boolean needsActivation() {
        return needsActivation;
    }

    public ArrayList<String> getPendingList() {
        return pendingList;
    }

    public boolean hasPendingActions() {
        return !pendingList.isEmpty();
    }

    public boolean hasPendingAction(String action) {
        return pendingList.contains(action);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
