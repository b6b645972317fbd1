/*
 * Builds a ServerInfo from a required languages array and optional texts, and while parsing resets
 * the shared clock offset.
 */
package payment.sdk.core.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import payment.sdk.core.model.ServerInfo;
import payment.sdk.core.util.TimeSource;

/**
 * Parses a "serverinfo" answer and takes over its server time.
 */
public class ServerInfoParser extends StatusParser {
    @Override
    protected Object parseContent(JSONObject entry) throws JSONException {
        ArrayList<String> languages = new ArrayList<>();
        // Unlike the optional texts, "languages" is required; without it JSONException fails the
        // answer.
        JSONArray arr = entry.getJSONArray("languages");
        for (int i = 0; i < arr.length(); i++) {
            languages.add(arr.getString(i));
        }
        // The server time moves TimeSource.now() and with it the age checks applied to cached
        // responses.
        if (entry.has("time")) {
            TimeSource.getInstance().setServerTime(entry.getLong("time"));
        }
        return new ServerInfo(languages, entry.optString("session_id", ""), entry.optString("welcome_text", ""),
                entry.optString("service_info", ""));
    }
}
