package api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import api.PaymentManager;
import api.purchase.ErrorCallback;

/**
 * The logged-in consumer as the backend last returned it (the "consumer" object of a consumer
 * reply): person and contact data, language, travel cards, payment accounts, accepted licenses
 * and the verification status. An empty record stands for "no consumer loaded".
 * Keys: id, login, language, firstname, lastname, address, zip, city, ssn, country, telephone,
 * email, receipt, temporaryPassword, cards[], accounts[], loans{}, status{verified, requirements[]}.
 */
public class Consumer {

    private JSONObject json;
    private boolean temporaryPassword;

    public Consumer() {
        this(new JSONObject());
    }

    public Consumer(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        this.temporaryPassword = this.json.optBoolean("temporaryPassword", false);
    }

    /**
     * Takes the consumer record of a reply; a reply without "consumer" is taken as the record
     * itself.
     */
    public synchronized void updateFromJson(JSONObject reply) {
        if (reply == null) {
            return;
        }
        JSONObject record = reply.optJSONObject("consumer");
        json = record != null ? record : reply;
        temporaryPassword = json.optBoolean("temporaryPassword", false);
    }

    /**
     * Replaces only the accounts, from the "accounts" of a reply or of its consumer record.
     */
    public synchronized void setAccountsJson(JSONObject reply) {
        if (reply == null) {
            return;
        }
        JSONArray accounts = reply.optJSONArray("accounts");
        JSONObject record = reply.optJSONObject("consumer");
        if (accounts == null && record != null) {
            accounts = record.optJSONArray("accounts");
        }
        if (accounts != null) {
            try {
                json.put("accounts", accounts);
            } catch (JSONException e) {
                // a JSONArray value is always accepted
            }
        }
    }

    /**
     * Sends one consumer setting ("consumer_bool_receipt", "consumer_str_language", ...) with
     * "consumerset"; the result's data is the reply.
     */
    public void updateSetting(String key, Object value, ErrorCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        PaymentManager.getInstance().sendConsumerRequest("consumerset", null, params, "force_skip_cache", true,
                result -> callback.onComplete(result));
    }

    public synchronized JSONObject getJson() {
        return json;
    }

    /**
     * A value of the record by key, "" when absent.
     */
    public synchronized String getValue(String key) {
        return json.optString(key, "");
    }

    public String getConsumerId() {
        return getValue("id");
    }

    public String getLogin() {
        return getValue("login");
    }

    public boolean hasLoginUser() {
        return !getLogin().isEmpty();
    }

    public String getLanguage() {
        return getValue("language");
    }

    public String getFirstName() {
        return getValue("firstname");
    }

    public String getLastName() {
        return getValue("lastname");
    }

    public String getAddress() {
        return getValue("address");
    }

    public String getZip() {
        return getValue("zip");
    }

    public String getPostNumber() {
        return getZip();
    }

    public String getCity() {
        return getValue("city");
    }

    public String getSsn() {
        return getValue("ssn");
    }

    public String getCountryCode() {
        return getValue("country");
    }

    public String getPhoneNumber() {
        return getValue("telephone");
    }

    /**
     * Same as getPhoneNumber: the consumer has one telephone number.
     */
    public String getPhoneNumbers() {
        return getPhoneNumber();
    }

    public String getEmail() {
        return getValue("email");
    }

    public synchronized boolean isSendReceipt() {
        return json.optBoolean("receipt", false);
    }

    public synchronized boolean isTemporaryPassword() {
        return temporaryPassword;
    }

    public synchronized void setTemporaryPassword(boolean temporaryPassword) {
        this.temporaryPassword = temporaryPassword;
    }

    /**
     * The consumer's travel cards, one JSON object each.
     */
    public synchronized ArrayList<JSONObject> getCards() {
        ArrayList<JSONObject> cards = new ArrayList<>();
        JSONArray list = json.optJSONArray("cards");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject card = list.optJSONObject(i);
                if (card != null) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    public synchronized ArrayList<Account> getAccounts() {
        ArrayList<Account> accounts = new ArrayList<>();
        JSONArray list = json.optJSONArray("accounts");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.optJSONObject(i);
                if (account != null) {
                    accounts.add(new Account(account));
                }
            }
        }
        return accounts;
    }

    /**
     * Whether the license of the account type (key of "loans") has been accepted.
     */
    public synchronized boolean hasLicense(String type) {
        JSONObject loans = json.optJSONObject("loans");
        return type != null && loans != null && loans.has(type);
    }

    public synchronized Status getStatus() {
        return new Status(json.optJSONObject("status"));
    }

    /**
     * The consumer's verification status: verified, or the requirements still open
     * (e.g. "emailverify").
     */
    public static class Status {
        private final boolean verified;
        private final ArrayList<String> requirements = new ArrayList<>();

        Status(JSONObject json) {
            this.verified = json == null || json.optBoolean("verified", true);
            JSONArray list = json != null ? json.optJSONArray("requirements") : null;
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    requirements.add(list.optString(i));
                }
            }
        }

        public boolean isVerified() {
            return verified;
        }

        public ArrayList<String> getRequirements() {
            return requirements;
        }
    }
}
