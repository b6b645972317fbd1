package api.product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The consumer's tickets as one product query returned them, with the server time the validity
 * checks use and when the list was last updated (both epoch milliseconds).
 * Keys: products, referenceTime, lastUpdated.
 */
public class ProductQuery {

    private final ArrayList<Product> products = new ArrayList<>();
    private final long referenceTime;
    private final long lastUpdated;

    public ProductQuery(JSONObject json) {
        JSONArray list = json.optJSONArray("products");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.optJSONObject(i);
                if (product != null) {
                    products.add(new Product(product));
                }
            }
        }
        this.referenceTime = json.optLong("referenceTime", System.currentTimeMillis());
        this.lastUpdated = json.optLong("lastUpdated");
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
