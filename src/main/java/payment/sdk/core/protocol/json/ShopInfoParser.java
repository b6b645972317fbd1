/*
 * Builds a Shop from the answer's required merchant object plus optional feedback parameters and
 * country list, and pushes any feedback configuration to FeedbackConfigProvider while parsing. A
 * missing optional field becomes an empty string or list, and the merchant's method lists fall
 * back to its account types.
 */
package payment.sdk.core.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import api.model.FeedbackConfig;
import lib.payments.core.model.Country;
import payment.sdk.core.model.Merchant;
import payment.sdk.core.model.Shop;
import sdk.core.api.config.FeedbackConfigProvider;

/**
 * Parses a "shopinfo" answer with its merchant, and takes over its feedback configuration.
 */
public class ShopInfoParser extends StatusParser {
    @Override
    protected Object parseContent(JSONObject entry) throws JSONException {
        JSONObject m = entry.getJSONObject("merchant");
        ArrayList<String> types = new ArrayList<>();
        // Account types are read first because three later lists default to them.
        JSONArray arr = m.optJSONArray("account_types");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            types.add(arr.getString(i));
        }
        // Only the merchant's "id" and "identifier" are required; either missing throws
        // JSONException and fails the whole answer.
        Merchant merchant = new Merchant(m.getString("id"), m.getString("identifier"), m.optString("name", ""),
                m.optString("phone", ""), m.optString("email", ""), m.optString("address", ""),
                m.optString("city", ""), types, strings(m, "virtual_account_types", types),
                strings(m, "payment_methods", types), strings(m, "addable_methods", types));
        ArrayList<String> params = new ArrayList<>();
        JSONArray fp = entry.optJSONArray("feedback_parameters");
        for (int i = 0; fp != null && i < fp.length(); i++) {
            params.add(fp.getString(i));
        }
        ArrayList<Country> countries = new ArrayList<>();
        JSONArray ca = entry.optJSONArray("countries");
        for (int i = 0; ca != null && i < ca.length(); i++) {
            JSONObject c = ca.getJSONObject(i);
            // A country without a name uses its code, e.g. {"code":"DE"} gives the name "DE".
            countries.add(new Country(c.getString("code"), c.optString("name", c.getString("code"))));
        }
        JSONObject feedback = entry.optJSONObject("feedback_config");
        if (feedback != null) {
            // The provider is updated during parsing, before the response reaches the cache or any
            // listener.
            FeedbackConfigProvider.update(new FeedbackConfig(feedback));
        }
        return new Shop(entry.optString("name", ""), merchant, entry.optString("feedback_url", ""), params, countries,
                entry.optString("target_url", ""), entry.optString("welcome_text", ""));
    }

    // the list under key, or the merchant's account types when the key is absent
    private static ArrayList<String> strings(JSONObject m, String key, ArrayList<String> accountTypes)
            throws JSONException {
        // With account types ["card"], an absent "payment_methods" gives a copy of ["card"], while
        // a present key that is not an array gives an empty list.
        return m.has(key) ? strings(m.optJSONArray(key)) : new ArrayList<>(accountTypes);
    }

    /**
     * A null array gives an empty list.
     */
    private static ArrayList<String> strings(JSONArray arr) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }
}
