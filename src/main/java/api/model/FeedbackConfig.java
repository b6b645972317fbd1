package api.model;

import mobile.payment.sdk.model.MerchantInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop configuration used by the feedback and settings screens: feedback items and
 * categories, the attribute keys a feedback may carry, and the merchant's payment settings.
 * Keys: items, categories, attributeKeys, paymentSettings.
 */
public class FeedbackConfig {

    private final JSONArray items;
    private final JSONArray categories;
    private final String[] attributeKeys;
    private final MerchantInfo paymentSettings;

    public FeedbackConfig(JSONObject json) {
        JSONArray i = json.optJSONArray("items");
        this.items = i != null ? i : new JSONArray();
        JSONArray c = json.optJSONArray("categories");
        this.categories = c != null ? c : new JSONArray();
        JSONArray keys = json.optJSONArray("attributeKeys");
        this.attributeKeys = new String[keys != null ? keys.length() : 0];
        for (int k = 0; k < attributeKeys.length; k++) {
            attributeKeys[k] = keys.optString(k);
        }
        JSONObject settings = json.optJSONObject("paymentSettings");
        this.paymentSettings = new MerchantInfo(settings != null ? settings : new JSONObject());
    }

    public JSONArray getItems() {
        return items;
    }

    public JSONArray getCategories() {
        return categories;
    }

    public String[] getAttributeKeys() {
        return attributeKeys;
    }

    public MerchantInfo getPaymentSettings() {
        return paymentSettings;
    }
}
