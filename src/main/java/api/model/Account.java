/*
 * Holds one payment account parsed from a JSON object, with each key copied once into a field and
 * a default used when the key is missing: empty strings, zero numbers, false flags, and usable set
 * to true. The price checks combine the minimum price, the disabled flag and an optional balance.
 * Whether a balance exists comes from the presence of its key, not from its value. The method,
 * status and position can still be changed after parsing.
 */
package api.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One payment account of the consumer (card, invoice, bonus ...). Passed between screens as an
 * Intent extra.
 * Keys: id, type, method, number, description, status, statusText, balance, minPrice, position,
 * signed, disabled, hidden, usable.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String type = "";
    private String method = "";
    private String number = "";
    private String description = "";
    private String status = "";
    private String statusText = "";
    /**
     * Separates a missing balance from a balance of zero, so canPay only checks the balance when
     * the record carried one.
     */
    private boolean hasBalance;
    private double balance;
    private double minPrice;
    private int position;
    private boolean signed;
    private boolean disabled;
    private boolean hidden;
    private boolean usable = true;

    public Account() {
    }

    public Account(JSONObject json) {
        this.id = json.optString("id");
        this.type = json.optString("type");
        this.method = json.optString("method");
        this.number = json.optString("number");
        this.description = json.optString("description");
        this.status = json.optString("status");
        this.statusText = json.optString("statusText");
        // Read with has because optDouble returns 0 both for a missing key and for a real zero
        // balance.
        this.hasBalance = json.has("balance");
        this.balance = json.optDouble("balance", 0);
        // The default of 0 lets isPriceAllowed accept any price of zero or more.
        this.minPrice = json.optDouble("minPrice", 0);
        this.position = json.optInt("position");
        this.signed = json.optBoolean("signed");
        this.disabled = json.optBoolean("disabled");
        this.hidden = json.optBoolean("hidden");
        // Defaults to true, like the field, so a record without "usable" counts as usable.
        this.usable = json.optBoolean("usable", true);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Same as getType().
     */
    public String getPayType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Same as getMethod().
     */
    public String getPaymentMethod() {
        return method;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean hasBalance() {
        return hasBalance;
    }

    public double getBalance() {
        return balance;
    }

    public double getMinPrice() {
        return minPrice;
    }

    /**
     * True when the account only takes purchases from a minimum price up.
     */
    public boolean isPriced() {
        return minPrice > 0;
    }

    public boolean isPriceAllowed(double price) {
        // The bound is inclusive: with minPrice 5, a price of 5 passes and 4.99 fails.
        return price >= minPrice;
    }

    /**
     * True when the account is enabled, allows price and, if it carries a balance, covers it.
     */
    public boolean canPay(double price) {
        // With a balance of 10, a price of 12 fails. Without a "balance" key the same price passes
        // once it meets minPrice. The hidden and usable flags are not consulted here.
        return !disabled && isPriceAllowed(price) && (!hasBalance || balance >= price);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isUsable() {
        return usable;
    }
}
