package api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The consumer record the backend returns after login or a consumer update: the telephone number
 * waiting for its SMS code, consumer code, flags, the registration steps still open, the payment accounts and the accepted license
 * loans (license key to acceptance time).
 * Keys: telephone, code, flags, steps, accounts, loans.
 */
public class LoanStore {

    private final String telephone;
    private final String code;
    private final ArrayList<String> flags;
    private final ArrayList<String> steps;
    private final ArrayList<Account> accounts = new ArrayList<>();
    private final JSONObject loans;

    public LoanStore(JSONObject json) {
        this.code = json.optString("code");
        this.flags = toList(json.optJSONArray("flags"));
        this.steps = toList(json.optJSONArray("steps"));
        // the number waiting for its SMS code: "" once it is verified
        this.telephone = steps.contains("smsverify") ? json.optString("telephone") : "";
        JSONArray list = json.optJSONArray("accounts");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.optJSONObject(i);
                if (account != null) {
                    accounts.add(new Account(account));
                }
            }
        }
        JSONObject l = json.optJSONObject("loans");
        this.loans = l != null ? l : new JSONObject();
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<String> getFlags() {
        return flags;
    }

    public ArrayList<String> getSteps() {
        return steps;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    /**
     * When the license licenseKey was accepted, or null when it was not.
     */
    public String getLoan(String licenseKey) {
        return loans.has(licenseKey) ? loans.optString(licenseKey) : null;
    }
}
