package api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A shop product the consumer picked, kept as the product's JSON so it can travel as an Intent
 * extra. Order locations and the purchase reference code are added while the order is built.
 * Keys: id, productId, productCode, productType, preferenceKey, accountId, messageText, prices,
 * accounts, details, flags, area, products.
 */
public class ProductSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String jsonText;
    private final ArrayList<HashMap> locations = new ArrayList<>();
    private String referenceCode;
    private transient JSONObject json;

    private ProductSelection(JSONObject json) {
        this.jsonText = json.toString();
        this.json = json;
    }

    public static ProductSelection fromJson(JSONObject json) {
        return new ProductSelection(json != null ? json : new JSONObject());
    }

    /**
     * The product's JSON.
     */
    public JSONObject getJson() {
        if (json == null) {
            try {
                json = new JSONObject(jsonText);
            } catch (org.json.JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    /**
     * The object under key in the product's JSON, or null.
     */
    public JSONObject getJson(String key) {
        return getJson().optJSONObject(key);
    }

    public String getId() {
        return getJson().optString("id");
    }

    public String getProductId() {
        return getJson().optString("productId");
    }

    public String getProductCode() {
        return getJson().optString("productCode");
    }

    public String getProductType() {
        return getJson().optString("productType");
    }

    public String getPreferenceKey() {
        return getJson().optString("preferenceKey");
    }

    public String getAccountId() {
        return getJson().optString("accountId");
    }

    public String getMessageText() {
        return getJson().optString("messageText");
    }

    /**
     * Payment method to price.
     */
    public HashMap<String, Object> getPrices() {
        return toMap(getJson().optJSONObject("prices"));
    }

    /**
     * Account id to account data, for the accounts this product may be paid with.
     */
    public HashMap<String, Object> getAccounts() {
        return toMap(getJson().optJSONObject("accounts"));
    }

    private static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
        }
        return map;
    }

    /**
     * The full product details, or null while only the product's identifier is known.
     */
    public JSONObject getDetails() {
        return getJson().optJSONObject("details");
    }

    public List<String> getFlags() {
        List<String> flags = new ArrayList<>();
        JSONArray array = getJson().optJSONArray("flags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                flags.add(array.optString(i));
            }
        }
        return flags;
    }

    /**
     * The area the product is valid in, or null.
     */
    public JSONObject getAreaJson() {
        return getJson().optJSONObject("area");
    }

    /**
     * The product's variants.
     */
    public List<JSONObject> getProducts() {
        List<JSONObject> products = new ArrayList<>();
        JSONArray array = getJson().optJSONArray("products");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.optJSONObject(i);
                if (product != null) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    /**
     * The variants wrapped as {"products": [...]}.
     */
    public JSONObject getProductsJson() {
        JSONObject wrapper = new JSONObject();
        try {
            JSONArray array = getJson().optJSONArray("products");
            wrapper.put("products", array != null ? array : new JSONArray());
        } catch (org.json.JSONException e) {
            // put only fails for a null key
        }
        return wrapper;
    }

    /**
     * Same as getProductsJson().
     */
    public JSONObject getProductJson() {
        return getProductsJson();
    }

    /**
     * The product's JSON, as one entry of a product list.
     */
    public JSONObject getProduct() {
        return getJson();
    }

    public void addLocation(HashMap location) {
        locations.add(location);
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    /**
     * The order payload: the product's JSON with the added "locations" and, once set, the
     * "reference" code.
     */
    public JSONObject getOrderJson() {
        try {
            JSONObject order = new JSONObject(jsonText);
            JSONArray list = new JSONArray();
            for (HashMap location : locations) {
                list.put(new JSONObject(location));
            }
            order.put("locations", list);
            if (referenceCode != null) {
                order.put("reference", referenceCode);
            }
            return order;
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Same as getOrderJson().
     */
    public JSONObject toJson() {
        return getOrderJson();
    }
}
