package payment.sdk.core.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import payment.sdk.core.model.Merchant;
import payment.sdk.core.model.Shop;

/**
 * Parses a "shopinfo" answer with its merchant.
 */
public class ShopInfoParser extends StatusParser {
    @Override
    protected Object parseContent(JSONObject entry) throws JSONException {
        JSONObject m = entry.getJSONObject("merchant");
        ArrayList<String> types = new ArrayList<>();
        JSONArray arr = m.optJSONArray("account_types");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            types.add(arr.getString(i));
        }
        Merchant merchant = new Merchant(m.getString("id"), m.getString("identifier"), m.optString("name", ""),
                m.optString("phone", ""), m.optString("email", ""), m.optString("address", ""),
                m.optString("city", ""), types);
        ArrayList<String> params = new ArrayList<>();
        JSONArray fp = entry.optJSONArray("feedback_parameters");
        for (int i = 0; fp != null && i < fp.length(); i++) {
            params.add(fp.getString(i));
        }
        return new Shop(entry.optString("name", ""), merchant, entry.optString("feedback_url", ""), params);
    }
}
