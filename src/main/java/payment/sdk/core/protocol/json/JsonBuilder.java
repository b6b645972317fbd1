package payment.sdk.core.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects key/value pairs into a JSON object. A null value is stored as JSON null;
 * collections and maps become JSON arrays and objects, other objects their toString().
 */
public class JsonBuilder {
    private JSONObject object = new JSONObject();

    public void reset() {
        object = new JSONObject();
    }

    public void put(String key, Object value) {
        try {
            Object wrapped = value == null ? JSONObject.NULL : JSONObject.wrap(value);
            object.put(key, wrapped != null ? wrapped : value.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot put " + key, e);
        }
    }

    public JSONObject build() {
        return object;
    }
}
