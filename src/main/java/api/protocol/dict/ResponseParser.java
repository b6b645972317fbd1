package api.protocol.dict;

import org.json.JSONObject;

import api.model.LoanStore;

/**
 * Turns an api reply into the result's data: the "consumer" object of the reply becomes a
 * LoanStore; a reply without it has no data.
 */
public class ResponseParser {
    public Object parse(JSONObject reply) {
        JSONObject consumer = reply.optJSONObject("consumer");
        return consumer != null ? new LoanStore(consumer) : null;
    }
}
