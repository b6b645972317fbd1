/*
 * Holds a consumer's login identity, payment accounts, stored payment entries and flags, built
 * either directly or by fromRecord from a JSON record. fromRecord tolerates missing keys: absent
 * arrays become empty lists through strings, and absent text falls back to defaults. The getters
 * hand out the held lists themselves, so a caller's change to one shows in this object.
 */
package payment.sdk.core.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed "consumerget" answer, or the stored consumer record read the same way. The flags are
 * the consumer's open steps, e.g. "smsverify".
 */
public class ConsumerInfo {
    private final String loginIdentity;
    private final List<ConsumerAccount> accounts;
    private final List<String> storedPayments;
    private final ArrayList<String> flags;

    public ConsumerInfo(String loginIdentity, List<ConsumerAccount> accounts, List<String> storedPayments) {
        // The short form starts with an empty list of flags rather than null, so getFlags never
        // returns null here.
        this(loginIdentity, accounts, storedPayments, new ArrayList<String>());
    }

    public ConsumerInfo(String loginIdentity, List<ConsumerAccount> accounts, List<String> storedPayments,
                        ArrayList<String> flags) {
        this.flags = flags;
        this.loginIdentity = loginIdentity;
        this.accounts = accounts;
        this.storedPayments = storedPayments;
    }

    public String getLoginIdentity() {
        return loginIdentity;
    }

    public List<ConsumerAccount> getAccounts() {
        return accounts;
    }

    public List<String> getStoredPayments() {
        return storedPayments;
    }

    public ArrayList<String> getFlags() {
        return flags;
    }

    /**
     * Reads a consumer record ("login_identity" or "login", "accounts" with "type", "number" and
     * "index" or "position", "stored_payments", "flags"); missing entries are left empty.
     */
    public static ConsumerInfo fromRecord(JSONObject c) throws JSONException {
        ArrayList<ConsumerAccount> accounts = new ArrayList<>();
        JSONArray arr = c.optJSONArray("accounts");
        // Testing arr != null in the loop condition makes a missing "accounts" key give no
        // accounts instead of failing.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject a = arr.getJSONObject(i);
            // A missing "number" becomes null, not ""; the index falls back to "position" and then
            // to the entry's place in the array, so the third entry with neither key gets 2.
            accounts.add(new ConsumerAccount(a.optString("type", ""), a.has("number") ? a.getString("number") : null,
                    a.optInt("index", a.optInt("position", i))));
        }
        // "login_identity" wins over "login"; with neither key the identity is "".
        return new ConsumerInfo(c.optString("login_identity", c.optString("login", "")), accounts,
                strings(c.optJSONArray("stored_payments")), strings(c.optJSONArray("flags")));
    }

    public static ArrayList<String> strings(JSONArray arr) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }
}
