package sdk.core.api.purchase;

import api.model.ProductSelection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A purchase being put together: the base product, its variants, the variant the consumer
 * selected, the purchased items and the payment method. Passed between screens as an Intent extra.
 */
public class PurchaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ProductSelection baseProduct;
    private final ArrayList<ProductSelection> products = new ArrayList<>();
    private ProductSelection selectedProduct;
    private final ArrayList<Object> items = new ArrayList<>();
    private final String paymentMethod;
    private final long updateTime;
    private String optionsText;

    public PurchaseObject(ProductSelection baseProduct, List<ProductSelection> variants, String paymentMethod,
            long updateTime) {
        this.baseProduct = baseProduct;
        this.paymentMethod = paymentMethod;
        if (variants != null) {
            this.products.addAll(variants);
        }
        this.updateTime = updateTime;
    }

    public ProductSelection getBaseProduct() {
        return baseProduct;
    }

    public List<ProductSelection> getProducts() {
        return products;
    }

    public ProductSelection getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(ProductSelection selection) {
        this.selectedProduct = selection;
    }

    /**
     * Same as getSelectedProduct().
     */
    public ProductSelection getSelection() {
        return selectedProduct;
    }

    /**
     * Same as getSelectedProduct().
     */
    public ProductSelection getProductSelection() {
        return selectedProduct;
    }

    /**
     * Same as setSelectedProduct.
     */
    public void setProductSelection(ProductSelection selection) {
        this.selectedProduct = selection;
    }

    /**
     * Same as getSelectedProduct().
     */
    public ProductSelection getProduct() {
        return selectedProduct;
    }

    /**
     * Same as setSelectedProduct.
     */
    public void setProduct(ProductSelection selection) {
        this.selectedProduct = selection;
    }

    /**
     * The id of the selected variant, or null when none is selected.
     */
    public String getSelectedVariantId() {
        return selectedProduct != null ? selectedProduct.getId() : null;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Keeps the product options chosen earlier (e.g. of a bought product being bought again).
     */
    public void setOptions(org.json.JSONObject options) {
        this.optionsText = options != null ? options.toString() : null;
    }

    /**
     * The options set with setOptions, or null.
     */
    public org.json.JSONObject getOptions() {
        try {
            return optionsText != null ? new org.json.JSONObject(optionsText) : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * When the product data should be fetched again, in epoch milliseconds.
     */
    public long getUpdateTime() {
        return updateTime;
    }
}
