package payment.sdk.core.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import app.util.ValueUtils;
import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;

/**
 * One controller call: its parameters, the parser for its answer and the cache mode. The cache
 * mode "force_skip_cache" always asks the server; any other value may be answered from the cache.
 */
public class Request {
    private static SecureRandom random;
    private static String reference = "";

    private final String controller;
    private final JsonBuilder params;
    private final StatusParser parser;
    private final String cacheMode;
    private final ResponseListener listener;

    public Request(String controller, JsonBuilder params, StatusParser parser, String cacheMode, ResponseListener listener) {
        this.controller = controller;
        this.params = params;
        this.parser = parser;
        this.cacheMode = cacheMode;
        this.listener = listener;
    }

    public static synchronized void init() {
        if (random == null) {
            random = new SecureRandom();
        }
    }

    /**
     * Makes a new random reference of 32 hex digits; getReference() returns it until the next call.
     */
    public static synchronized void generateReference() {
        init();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        reference = ValueUtils.toHex(bytes);
    }

    public static synchronized String getReference() {
        return reference;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Puts every entry of the map; a null map adds nothing.
     */
    public void putAll(Map map) {
        if (map == null) {
            return;
        }
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            params.put(String.valueOf(e.getKey()), e.getValue());
        }
    }

    public String getController() {
        return controller;
    }

    public String getCacheMode() {
        return cacheMode;
    }

    public ResponseListener getListener() {
        return listener;
    }

    /**
     * The request object sent to the server: "controller" first, then the parameters.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("controller", controller);
        JSONObject p = params.build();
        Iterator<String> it = p.keys();
        while (it.hasNext()) {
            String key = it.next();
            obj.put(key, p.get(key));
        }
        return obj;
    }

    /**
     * An entry with a non-zero "code" becomes an error response with its "message"; any other is
     * handed to the parser.
     */
    public ServerResponse parse(JSONObject entry) throws JSONException {
        int code = entry.optInt("code", 0);
        if (code != 0) {
            return new ServerResponse(controller, code, entry.optString("message", ""));
        }
        return parser.parse(controller, entry);
    }
}
