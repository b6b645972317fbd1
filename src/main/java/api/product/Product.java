package api.product;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ticket the consumer owns: what it is, when it is valid (epoch milliseconds), how it is
 * shown (barcode, NFC, web content) and the purchase it came from. Kept as its JSON so it can
 * travel as an Intent extra.
 * Keys: id, productId, productCode, code, name, title, description, type, contentType, value,
 * data, suffix, revision, currency, amount, startTime, endTime, expiryTime, validity, limit,
 * timeSyncLimitId, schedule, receiptId, barcodeType, barcodeKind, barcodeData, barcodeOptions,
 * options, display, activeJson, inactiveJson, purchase, details.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String jsonText;
    private transient JSONObject json;

    public Product() {
        this(new JSONObject());
    }

    public Product(JSONObject json) {
        this.jsonText = json.toString();
        this.json = json;
    }

    /**
     * All tickets of query; an empty list for a null query.
     */
    public static ArrayList<Product> listFrom(ProductQuery query) {
        return query != null ? new ArrayList<>(query.getProducts()) : new ArrayList<>();
    }

    /**
     * Same as listFrom.
     */
    public static ArrayList<Product> fromQuery(ProductQuery query) {
        return listFrom(query);
    }

    /**
     * The tickets of query valid at the query's reference time.
     */
    public static ArrayList<Product> getActiveProducts(ProductQuery query) {
        ArrayList<Product> active = new ArrayList<>();
        if (query != null) {
            for (Product product : query.getProducts()) {
                if (product.isValidAt(query.getReferenceTime())) {
                    active.add(product);
                }
            }
        }
        return active;
    }

    public JSONObject getJson() {
        return json();
    }

    private JSONObject json() {
        if (json == null) {
            try {
                json = new JSONObject(jsonText);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    public String getId() {
        return json().optString("id");
    }

    public String getProductId() {
        return json().optString("productId");
    }

    public String getProductCode() {
        return json().optString("productCode");
    }

    public String getCode() {
        return json().optString("code");
    }

    public String getName() {
        return json().optString("name");
    }

    public String getTitle() {
        return json().optString("title");
    }

    public String getDescription() {
        return json().optString("description");
    }

    public String getType() {
        return json().optString("type");
    }

    /**
     * The ticket's type, which names how it is presented over NFC (as TicketNfcCardService reads it).
     */
    public String getNfcType() {
        return json().optString("type");
    }

    public String getContentType() {
        return json().optString("contentType");
    }

    public String getValue() {
        return json().optString("value");
    }

    public String getData() {
        return json().optString("data");
    }

    public String getSuffix() {
        return json().optString("suffix");
    }

    public String getRevision() {
        return json().optString("revision");
    }

    public String getCurrency() {
        return json().optString("currency");
    }

    public double getAmount() {
        return json().optDouble("amount", 0);
    }

    public long getStartTime() {
        return json().optLong("startTime");
    }

    public long getEndTime() {
        return json().optLong("endTime");
    }

    public long getExpiryTime() {
        return json().optLong("expiryTime");
    }

    /**
     * Length of the validity period in seconds.
     */
    public long getValidity() {
        return json().optLong("validity");
    }

    /**
     * Usage limit of the ticket; 0 when it has none.
     */
    public double getLimit() {
        return json().optDouble("limit", 0);
    }

    public int getTimeSyncLimitId() {
        return json().optInt("timeSyncLimitId");
    }

    /**
     * True when the ticket is valid on a schedule rather than for one period.
     */
    public boolean hasSchedule() {
        return json().optJSONArray("schedule") != null;
    }

    public boolean isValidAt(long time) {
        return time >= getStartTime() && time < getEndTime();
    }

    public long timeUntilStart(long now) {
        return getStartTime() - now;
    }

    public long timeUntilEnd(long now) {
        return getEndTime() - now;
    }

    /**
     * Time left before the limit runs out, the limit being counted in milliseconds from the start.
     */
    public long timeUntilLimit(long now) {
        return getStartTime() + (long) getLimit() - now;
    }

    public String getReceiptId() {
        return json().optString("receiptId");
    }

    public String getBarcodeType() {
        return json().optString("barcodeType");
    }

    public String getBarcodeKind() {
        return json().optString("barcodeKind");
    }

    public String getBarcodeData() {
        return json().optString("barcodeData");
    }

    public JSONObject getBarcodeOptions() {
        return json().optJSONObject("barcodeOptions");
    }

    /**
     * The code format BarcodeGenerator draws ("QR", "Aztec", "Code128", "Code39") for a barcode
     * kind, compared without case; an unknown kind falls back to barcodeType, else "undefined".
     */
    public String contentTypeOf(String kind) {
        for (String format : new String[] {"QR", "Aztec", "Code128", "Code39"}) {
            if (format.equalsIgnoreCase(kind)) {
                return format;
            }
        }
        String type = getBarcodeType();
        return type.isEmpty() || type.equalsIgnoreCase(kind) ? "undefined" : contentTypeOf(type);
    }

    /**
     * The barcode data with the ticket's own values filled in for the placeholders {code}, {id}
     * and {suffix}.
     */
    public String formatBarcode(String data) {
        if (data == null) {
            return "";
        }
        return data.replace("{code}", getCode()).replace("{id}", getId()).replace("{suffix}", getSuffix());
    }

    public JSONObject getOptions() {
        return json().optJSONObject("options");
    }

    /**
     * How the ticket is laid out in the list.
     */
    public JSONObject getDisplayObject() {
        return json().optJSONObject("display");
    }

    /**
     * Layout of the ticket while valid.
     */
    public String getActiveJson() {
        return json().optString("activeJson");
    }

    /**
     * Layout of the ticket while not valid.
     */
    public String getInactiveJson() {
        return json().optString("inactiveJson");
    }

    /**
     * The purchase the ticket came from.
     */
    public Purchase getPurchase() {
        JSONObject purchase = json().optJSONObject("purchase");
        return new Purchase(purchase != null ? purchase : new JSONObject());
    }

    public Details getDetails() {
        JSONObject details = json().optJSONObject("details");
        return new Details(details != null ? details : new JSONObject());
    }

    /**
     * The purchase behind a ticket.
     * Keys: id, transactionId, code, purchaseTime, orderTime, logoId, receipt.
     */
    public static class Purchase {

        private final JSONObject json;

        Purchase(JSONObject json) {
            this.json = json;
        }

        public String getId() {
            return json.optString("id");
        }

        public String getTransactionId() {
            return json.optString("transactionId");
        }

        public String getCode() {
            return json.optString("code");
        }

        public long getPurchaseTime() {
            return json.optLong("purchaseTime");
        }

        public long getOrderTime() {
            return json.optLong("orderTime");
        }

        public String getLogoId() {
            return json.optString("logoId");
        }

        public boolean hasReceipt() {
            return json.optBoolean("receipt");
        }
    }

    /**
     * Details of the physical or digital ticket.
     * Keys: serialNumber.
     */
    public static class Details {

        private final JSONObject json;

        Details(JSONObject json) {
            this.json = json;
        }

        public String getSerialNumber() {
            return json.optString("serialNumber");
        }
    }
}
