/*
 * Builds a ConsumerInfo from the answer's required "consumer" object: its accounts, stored payment
 * identifiers, login identity and flags.
 */
package payment.sdk.core.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.model.ConsumerInfo;

/**
 * Parses a "consumerget" or "consumerset" answer into the consumer's data.
 */
public class ConsumerParser extends StatusParser {
    @Override
    protected Object parseContent(JSONObject entry) throws JSONException {
        JSONObject c = entry.getJSONObject("consumer");
        ArrayList<ConsumerAccount> accounts = new ArrayList<>();
        JSONArray arr = c.optJSONArray("accounts");
        // A missing "accounts" or "stored_payments" array gives an empty list; the loop condition
        // checks for null on each pass.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject a = arr.getJSONObject(i);
            // Each account must have "type" and "index", else JSONException fails the whole
            // answer; an absent "number" becomes null.
            accounts.add(new ConsumerAccount(a.getString("type"), a.has("number") ? a.getString("number") : null,
                    a.getInt("index")));
        }
        ArrayList<String> payments = new ArrayList<>();
        JSONArray sp = c.optJSONArray("stored_payments");
        for (int i = 0; sp != null && i < sp.length(); i++) {
            payments.add(sp.getString(i));
        }
        // An absent login identity becomes an empty string.
        return new ConsumerInfo(c.optString("login_identity", ""), accounts, payments,
                ConsumerInfo.strings(c.optJSONArray("flags")));
    }
}
