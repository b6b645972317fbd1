package api.product;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import api.model.ProductSelection;

/**
 * One entry of a payment's "product" list: the selection's order payload (its product JSON with
 * locations and reference) and "count", how many products the selection holds. A map, so the
 * payment request sends it as a JSON object.
 */
public class ProductItem extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public ProductItem(ProductSelection selection, int count) {
        JSONObject order = selection.getOrderJson();
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(key, order.opt(key));
        }
        put("count", count);
    }
}
