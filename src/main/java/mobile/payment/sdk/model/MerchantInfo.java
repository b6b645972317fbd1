/*
 * Holds the merchant's account types and payment method lists, built either from a JSON object or
 * from values given directly. The JSON constructor turns each key's array into strings through
 * toList(), so a missing key yields an empty array or list, never null.
 */
package mobile.payment.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's payment settings: which account types consumers may use and add, the virtual
 * account types, and the payment methods offered at checkout and those that can be added there.
 * Keys: accountTypes, virtualAccountTypes, paymentMethods, addableMethods.
 */
public class MerchantInfo {

    private final String[] accountTypes;
    private final String[] virtualAccountTypes;
    private final List<String> paymentMethods;
    private final List<String> addableMethods;

    public MerchantInfo(JSONObject json) {
        // A missing "accountTypes" gives a zero-length array, not null.
        this.accountTypes = toList(json.optJSONArray("accountTypes")).toArray(new String[0]);
        this.virtualAccountTypes = toList(json.optJSONArray("virtualAccountTypes")).toArray(new String[0]);
        this.paymentMethods = toList(json.optJSONArray("paymentMethods"));
        this.addableMethods = toList(json.optJSONArray("addableMethods"));
    }

    /**
     * Stores the values as given with no null checks, so the getters can return null for objects
     * built this way.
     */
    public MerchantInfo(String[] accountTypes, String[] virtualAccountTypes, List<String> paymentMethods,
                        List<String> addableMethods) {
        this.accountTypes = accountTypes;
        this.virtualAccountTypes = virtualAccountTypes;
        this.paymentMethods = paymentMethods;
        this.addableMethods = addableMethods;
    }

    /**
     * Uses optString, so non-string elements become their text form, e.g. [1,"X"] gives ["1","X"].
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this object.
     */
    public String[] getAccountTypes() {
        return accountTypes;
    }

    public String[] getVirtualAccountTypes() {
        return virtualAccountTypes;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }

    public List<String> getAddableMethods() {
        return addableMethods;
    }
}
