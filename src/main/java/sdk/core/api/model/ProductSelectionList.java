package sdk.core.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import api.model.ProductSelection;

/**
 * The products of a "consumershopproduct" reply, in reply order, as product selections.
 */
public class ProductSelectionList extends ArrayList<ProductSelection> {

    private static final long serialVersionUID = 1L;

    /**
     * Reads the reply's "product" array (or "products"); empty when it has neither.
     */
    public static ProductSelectionList fromReply(JSONObject reply) {
        ProductSelectionList list = new ProductSelectionList();
        JSONArray products = reply == null ? null
                : reply.has("product") ? reply.optJSONArray("product") : reply.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null) {
                list.add(ProductSelection.fromJson(product));
            }
        }
        return list;
    }
}
