package api.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import api.ResponseCallback;
import api.protocol.dict.RequestParams;
import api.protocol.dict.ResponseParser;

/**
 * One request to the backend: the service name and its parameters. The reference code is shared
 * by all requests and renewed by newReferenceCode(), so that a purchase and its follow-up requests
 * carry the same reference.
 */
public class ApiRequest {

    private static String referenceCode = UUID.randomUUID().toString();

    private String service;
    private final HashMap<String, Object> params = new HashMap<>();

    public ApiRequest(String service) {
        this.service = service;
    }

    private String controller;
    private RequestParams requestParams = new RequestParams();
    private ResponseParser parser = new ResponseParser();
    private String cacheMode;
    private ResponseCallback listener;
    private String authUser = "";
    private String authPassword = "";

    /**
     * A call of the controller with its parser. The service, the endpoint it is posted to, starts
     * as the controller name and may be changed with setService. The listener, when not null, is
     * told of the result as well.
     */
    public ApiRequest(String controller, RequestParams requestParams, ResponseParser parser, String cacheMode,
                      ResponseCallback listener) {
        this(controller);
        this.controller = controller;
        this.requestParams = requestParams;
        this.parser = parser;
        this.cacheMode = cacheMode;
        this.listener = listener;
    }

    public String getController() {
        return controller != null ? controller : service;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public String getCacheMode() {
        return cacheMode;
    }

    public ResponseCallback getListener() {
        return listener;
    }

    public void setAuthUser(String authUser) {
        this.authUser = authUser != null ? authUser : "";
    }

    public String getAuthUser() {
        return authUser;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword != null ? authPassword : "";
    }

    public String getAuthPassword() {
        return authPassword;
    }

    /**
     * The request object sent: "controller", the dictionary entries, then the added params.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("controller", getController());
        JSONObject dict = requestParams.build();
        for (Iterator<String> it = dict.keys(); it.hasNext(); ) {
            String key = it.next();
            obj.put(key, dict.get(key));
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue() == null ? JSONObject.NULL : JSONObject.wrap(e.getValue());
            obj.put(e.getKey(), v != null ? v : e.getValue().toString());
        }
        return obj;
    }

    public static synchronized void newReferenceCode() {
        referenceCode = UUID.randomUUID().toString();
    }

    public static synchronized String getReferenceCode() {
        return referenceCode;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParams(Map<String, Object> values) {
        if (values != null) {
            params.putAll(values);
        }
    }

    public Object getParameter(String key) {
        return params.get(key);
    }
}
