package payment.sdk.core.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

import payment.sdk.core.model.ServerResponse;

/**
 * Parses one answer entry whose "code" is 0. The content is the entry itself; subclasses map it to
 * a model object.
 */
public class StatusParser {
    public ServerResponse parse(String controller, JSONObject entry) throws JSONException {
        return new ServerResponse(controller, entry, parseContent(entry));
    }

    protected Object parseContent(JSONObject entry) throws JSONException {
        return entry;
    }
}
