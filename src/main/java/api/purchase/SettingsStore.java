package api.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.model.Account;
import api.model.Consumer;
import api.model.ProductSelection;
import api.product.ProductQuery;
import sdk.core.api.config.FeedbackConfigProvider;
import app.util.ClockSource;
import org.json.JSONArray;
import sdk.core.api.model.ProductSelectionList;
import sdk.core.api.purchase.PurchaseObject;
import sdk.core.api.purchase.PurchaseResultListener;
import java.util.ArrayList;
import lib.payments.core.callback.RequestCallback;
import org.json.JSONObject;
import api.request.ApiRequest;
import payment.sdk.core.listener.CompletionListener;
import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.model.ConsumerInfo;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.network.ResponseCache;
import payment.sdk.core.protocol.json.ConsumerParser;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.ServerInfoParser;
import payment.sdk.core.protocol.json.ShopInfoParser;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;
import payment.sdk.core.util.TimeSource;

/**
 * The facade's persistent settings (SharedPreferences "SettingsStore") and the consumer requests
 * that keep them current. init() must run before any other call.
 */
public class SettingsStore {
    private static final String TAG = "SettingsStore";
    private SharedPreferences prefs;

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("SettingsStore", Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean hasLanguage() {
        return prefs.contains("language");
    }

    public String getLanguage() {
        return getString("language");
    }

    public void setLanguage(String language) {
        putString("language", language);
    }

    /**
     * True after a consumer load succeeded; an answer with code 5 (invalid login) clears it.
     */
    public boolean isAuthenticated() {
        return prefs.getBoolean("authenticated", false);
    }

    public boolean isStored() {
        return !getLoginIdentity().isEmpty();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * The consumer's account: the first payment account of the cached consumer (else of the
     * stored consumer record), marked with whether the consumer had tickets at the last ticket
     * load. Without a payment account it has no type and index -1.
     */
    public ConsumerAccount getAccount() {
        boolean tickets = prefs.getBoolean("has_tickets", false);
        ServerResponse r = ResponseCache.getResponse("consumerget");
        ConsumerInfo info = r != null && r.getContent() instanceof ConsumerInfo ? (ConsumerInfo) r.getContent()
                : getConsumerInfo();
        List<ConsumerAccount> accounts = info != null ? info.getAccounts() : new ArrayList<ConsumerAccount>();
        ConsumerAccount first = accounts.isEmpty() ? null : accounts.get(0);
        return first != null ? new ConsumerAccount(first.getType(), first.getNumber(), first.getIndex(), tickets)
                : new ConsumerAccount("", null, -1, tickets);
    }

    public void setDebugMode(boolean debug) {
        prefs.edit().putBoolean("debug_mode", debug).apply();
    }

    public String getLoginIdentity() {
        return getString("login_identity");
    }

    public void setStoredA(String value) {
        putString("stored_a", value);
    }

    public void setStoredApiUrl(String value) {
        putString("stored_b", value);
    }

    public void setStoredC(String value) {
        putString("stored_c", value);
    }

    public void setResetUrlOverride(boolean value) {
        prefs.edit().putBoolean("stored_d_flag", value).apply();
    }

    public void setStoredE(String value) {
        putString("stored_e", value);
    }

    public void setStoredF(String value) {
        putString("stored_f", value);
    }

    public void setStoredG(String value) {
        putString("stored_g", value);
    }

    public void setStoredH(int value) {
        prefs.edit().putInt("stored_h", value).apply();
    }

    public void setStoredI(boolean value) {
        prefs.edit().putBoolean("stored_i", value).apply();
    }

    public void setStoredJ(String value) {
        putString("stored_j", value);
    }

    public void setStoredK(String value) {
        putString("stored_k", value);
    }

    public void setCustomerId(String value) {
        putString("stored_l", value);
    }

    public void setStoredM(boolean value) {
        prefs.edit().putBoolean("stored_m", value).apply();
    }

    public String getStoredA() {
        return getString("stored_a");
    }

    public String getStoredApiUrl() {
        return getString("stored_b");
    }

    public String getStoredC() {
        return getString("stored_c");
    }

    public String getStoredD() {
        return getString("stored_d");
    }

    public String getStoredE() {
        return getString("stored_e");
    }

    /**
     * Counter kept per file key; 0 when never set.
     */
    public int getStoredF(String fileKey) {
        return prefs.getInt("stored_f_" + fileKey, 0);
    }

    public String getStoredI() {
        return getString("stored_i_text");
    }

    public String getStoredJ() {
        return getString("stored_j");
    }

    public String getStoredK() {
        return getString("stored_k");
    }

    /**
     * How many times setStoredN has stored a value.
     */
    public int getStoredN() {
        return prefs.getInt("stored_n", 0);
    }

    public boolean isStoredG() {
        return prefs.getBoolean("stored_g_flag", false);
    }

    public boolean isStoredH() {
        return prefs.getBoolean("stored_h_flag", false);
    }

    public boolean isStoredL() {
        return prefs.getBoolean("stored_l_flag", false);
    }

    public boolean isStoredO() {
        return prefs.getBoolean("stored_o", false);
    }

    public boolean isStoredP() {
        return prefs.getBoolean("stored_p", false);
    }

    public boolean isStoredQ() {
        return prefs.getBoolean("stored_q", false);
    }

    /**
     * Whether the stored settings are valid for a sync; true until set otherwise.
     */
    public boolean isStoredR() {
        return prefs.getBoolean("stored_r", true);
    }

    public boolean isAutoSyncEnabled() {
        return prefs.getBoolean("auto_sync", true);
    }

    public boolean isSyncAllowed() {
        return prefs.getBoolean("sync_allowed", true);
    }

    public boolean isSyncDisabled() {
        return prefs.getBoolean("sync_disabled", false);
    }

    public boolean hasPendingData() {
        return prefs.getBoolean("pending_data", false);
    }

    /**
     * Records when a sync was last considered.
     */
    public void prepareSync() {
        prefs.edit().putLong("sync_checked_at", TimeSource.getInstance().now()).apply();
    }

    /**
     * A random id made on first use and kept from then on.
     */
    public synchronized String getTrackingId() {
        String id = getString("tracking_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            putString("tracking_id", id);
        }
        return id;
    }

    /**
     * Removes the stored strings A to G.
     */
    public void resetStored() {
        prefs.edit().remove("stored_a").remove("stored_b").remove("stored_c").remove("stored_d").remove("stored_e")
                .remove("stored_f").remove("stored_g").apply();
    }

    public void resetStoredFlag() {
        prefs.edit().remove("stored_d_flag").apply();
    }

    public void clearStoredFlag() {
        prefs.edit().remove("stored_i").apply();
    }

    public void resetStoredState() {
        prefs.edit().remove("stored_h").apply();
    }

    /**
     * Removes the language, debug and auto-sync settings.
     */
    public void resetSettings() {
        prefs.edit().remove("language").remove("debug_mode").remove("auto_sync").apply();
    }

    /**
     * Stores the two values and counts the store in getStoredN(). With check set the write is
     * committed at once and a failed write is reported with code 2; otherwise it is applied in the
     * background and reported as done.
     */
    public synchronized void setStoredN(ResultHandler handler, String url, String name, boolean check) {
        SharedPreferences.Editor editor = prefs.edit().putString("stored_n_url", url).putString("stored_n_name", name)
                .putInt("stored_n", getStoredN() + 1);
        if (!check) {
            editor.apply();
            handler.onSuccess(new ServerResponse("settings", 0, ""));
        } else if (editor.commit()) {
            handler.onSuccess(new ServerResponse("settings", 0, ""));
        } else {
            handler.onError(new ServerResponse("settings", 2, "Cannot store settings"));
        }
    }

    private static void dispatch(ResultHandler handler, ServerResponse response) {
        if (response.isSuccess()) {
            handler.onSuccess(response);
        } else {
            handler.onError(response);
        }
    }

    // a successful consumer answer stores its login identity and marks the store authenticated;
    // code 5 (invalid login) clears the authentication
    private void takeConsumer(ServerResponse response) {
        if (response.isSuccess() && response.getContent() instanceof ConsumerInfo) {
            String identity = ((ConsumerInfo) response.getContent()).getLoginIdentity();
            SharedPreferences.Editor editor = prefs.edit().putBoolean("authenticated", true);
            if (identity != null && !identity.isEmpty()) {
                editor.putString("login_identity", identity);
            }
            editor.apply();
        } else if (response.getCode() == 5) {
            prefs.edit().putBoolean("authenticated", false).apply();
        }
    }

    /**
     * Sends "consumerset" with the given entries (e.g. "consumer_account") for the stored login
     * identity; a non-null accountId is sent as "id".
     */
    public void updateConsumerAccount(final ResultHandler handler, HashMap args, String accountId) {
        Request request = new Request("consumerset", new JsonBuilder(), new ConsumerParser(), "force_skip_cache", null);
        request.put("login_identity", getLoginIdentity());
        if (accountId != null) {
            request.put("id", accountId);
        }
        request.putAll(args);
        new RequestTask(PaymentManager.getInstance().getBaseUrl(), response -> dispatch(handler, response))
                .execute(request);
    }

    /**
     * Sends "consumergetfile" for the receipt and, on success, writes the answer's "file" text to
     * "receipt_&lt;number&gt;" in the app's files directory before the handler is told.
     */
    public void saveReceipt(final ResultHandler handler, String time, final String receiptNumber, HashMap options) {
        Request request = new Request("consumergetfile", new JsonBuilder(), new StatusParser(), "force_skip_cache", null);
        request.put("id", receiptNumber);
        request.put("time", time);
        request.putAll(options);
        new RequestTask(PaymentManager.getInstance().getBaseUrl(), response -> {
            if (response.isSuccess()) {
                File file = new File(PaymentManager.getInstance().getFilesDir(), "receipt_" + receiptNumber);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.getRaw().optString("file", "").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.e(TAG, "Cannot write receipt", e);
                    response = new ServerResponse("consumergetfile", 2, "Cannot write receipt");
                }
            }
            dispatch(handler, response);
        }).execute(request);
    }

    /**
     * Sends "consumerget" with the given entries (login_identity added from the store when the
     * entries lack it). With store set, a successful answer is taken over as the stored consumer.
     */
    public void fetchWithMap(final ResponseListener listener, HashMap content, String cacheMode, final boolean store) {
        Request request = new Request("consumerget", new JsonBuilder(), new ConsumerParser(), cacheMode, null);
        if (content == null || !content.containsKey("login_identity")) {
            request.put("login_identity", getLoginIdentity());
        }
        request.putAll(content);
        new RequestTask(PaymentManager.getInstance().getBaseUrl(), response -> {
            if (store) {
                takeConsumer(response);
            }
            if (listener != null) {
                listener.onResponse(response);
            }
        }).execute(request);
    }

    // loads the stored consumer; with full set serverinfo and shopinfo go in the same batch
    private void loadConsumer(final CompletionListener listener, String cacheMode, boolean full) {
        Request consumer = new Request("consumerget", new JsonBuilder(), new ConsumerParser(), cacheMode, response -> {
            takeConsumer(response);
            if (listener != null) {
                listener.onComplete(response.isSuccess(), response);
            }
        });
        consumer.put("login_identity", getLoginIdentity());
        if (!full) {
            new RequestTask(PaymentManager.getInstance().getBaseUrl(), null).execute(consumer);
            return;
        }
        Request serverInfo = new Request("serverinfo", new JsonBuilder(), new ServerInfoParser(), cacheMode, null);
        serverInfo.put("query_language", getLanguage());
        Request shopInfo = new Request("shopinfo", new JsonBuilder(), new ShopInfoParser(), cacheMode, null);
        new RequestTask(PaymentManager.getInstance().getBaseUrl(), null).execute(serverInfo, shopInfo, consumer);
    }

    /**
     * Loads the stored consumer; a fresh enough cached answer is used.
     */
    public void fetchListener(CompletionListener listener) {
        loadConsumer(listener, null, false);
    }

    public void fetchListenerSimple(CompletionListener listener) {
        loadConsumer(listener, null, false);
    }

    /**
     * Loads the stored consumer from the server, skipping the cache.
     */
    public void fetchListenerWithResult(CompletionListener listener) {
        loadConsumer(listener, "force_skip_cache", false);
    }

    /**
     * Full sync: serverinfo, shopinfo and the stored consumer in one batch, skipping the cache.
     */
    public void fetchListenerWithResultSync(CompletionListener listener) {
        loadConsumer(listener, "force_skip_cache", true);
    }
    /**
     * Once setSyncFlag allows it, sends "consumerget" for the stored login identity through
     * ConsumerGetCallback, with the session credentials and the current reference code; viaLogin
     * sends it to the "login" service. A refusal is passed to the callback as a result with the
     * same code. Of the content entries only "reference" is sent, in place of the reference code.
     */
    public void loadConfiguration(final ConsumerCallback callback, HashMap content, final String cacheMode,
                                  final boolean viaLogin) {
        final Object reference = content != null ? content.get("reference") : null;
        PaymentManager.getInstance().setSyncFlag((ok, error) -> {
            ConsumerGetCallback next = new ConsumerGetCallback(this, callback, cacheMode, viaLogin,
                    reference != null ? reference.toString() : ApiRequest.getReferenceCode());
            next.onResponse(ok, ok ? null : new PurchaseResult(error.getController(), error.getCode(), error.getMessage()));
        });
    }

    // ---- Consumer record and consumer requests used by the screens (through PaymentManager's
    // getAccountStore, getConsumerManager, getUser, getSettings, ... which all return this store)

    private final Consumer consumer = new Consumer();

    public Consumer getConsumer() {
        return consumer;
    }

    public Consumer getUser() {
        return consumer;
    }

    public PreferenceStore getPreferences() {
        return new PreferenceStore(prefs);
    }

    public PreferenceStore getPreferenceStore() {
        return getPreferences();
    }

    public String getUserLogin() {
        return PaymentManager.getInstance().getLogin();
    }

    public String getConsumerNumber() {
        return consumer.getConsumerId();
    }

    public String getConsumerValue(String key) {
        return consumer.getValue(key);
    }

    public boolean isReceiptSendingEnabled() {
        return consumer.isSendReceipt();
    }

    public boolean isTemporaryPassword() {
        return consumer.isTemporaryPassword();
    }

    /**
     * Takes a reply's consumer record; its login identity, when it has one, is stored as
     * takeConsumer stores it, for the requests that name the consumer by it.
     */
    public void setConsumerData(JSONObject reply) {
        consumer.updateFromJson(reply);
        String identity = consumer.getValue("login_identity");
        if (!identity.isEmpty()) {
            putString("login_identity", identity);
        }
    }

    public void updateAccounts(JSONObject reply) {
        consumer.setAccountsJson(reply);
    }

    public ArrayList<Account> getAccounts() {
        return consumer.getAccounts();
    }

    public Account findAccount(String accountId) {
        for (Account account : consumer.getAccounts()) {
            if (account.getId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account stored as default ("default_account"), else the first usable account.
     */
    public Account getDefaultAccount() {
        Account account = findAccount(getString("default_account"));
        if (account != null) {
            return account;
        }
        for (Account a : consumer.getAccounts()) {
            if (a.isUsable()) {
                return a;
            }
        }
        return null;
    }

    /**
     * The account last chosen for the product preference key ("account_<key>"), if the consumer
     * still has it.
     */
    public Account getPreferredAccount(String preferenceKey) {
        return findAccount(getString("account_" + preferenceKey));
    }

    /**
     * Whether the license of the account type, kept under "_&lt;type&gt;_license", was accepted.
     */
    public boolean hasAcceptedLicense(String type) {
        return consumer.hasLicense(String.format("_%s_license", type));
    }

    /**
     * Whether the consumer has an account of the payment method's type.
     */
    public boolean isAccountAvailable(String method) {
        for (Account account : consumer.getAccounts()) {
            if (account.getType().equals(method)) {
                return true;
            }
        }
        return false;
    }

    public String getSharecode() {
        return getString("sharecode");
    }

    public void setShareCode(String code) {
        putString("sharecode", code != null ? code : "");
    }

    public boolean isBackgroundDataHidden() {
        return prefs.getBoolean("background_data_hidden", false);
    }

    public void setBackgroundDataHidden(boolean hidden) {
        prefs.edit().putBoolean("background_data_hidden", hidden).apply();
    }

    public String getConfigFileName() {
        return PaymentManager.getInstance().getRegionFileName();
    }

    /**
     * The welcome text of the cached "serverinfo" answer (in the UI language), "" when none.
     */
    public String getWelcomeText() {
        return ResponseCache.getServerInfo() != null ? ResponseCache.getServerInfo().getWelcomeText() : "";
    }

    /**
     * The shop's default welcome text of the cached "shopinfo" answer, "" when none.
     */
    public String getDefaultWelcomeText() {
        return ResponseCache.getShop() != null ? ResponseCache.getShop().getWelcomeText() : "";
    }

    /**
     * Whether the consumer has logged in to the app before: logged in, with the app PIN that the
     * first login creates. The start flow reads it right after a login answer, when the session
     * flag alone is always set, to tell a first login (which goes on to the new PIN) from a later one.
     */
    public boolean isLoggedIn() {
        return PaymentManager.getInstance().isLoggedIn() && PaymentManager.getInstance().isPinLockEnabled();
    }

    public boolean hasUser() {
        return !consumer.getConsumerId().isEmpty();
    }

    public boolean hasSavedCredentials() {
        return PaymentManager.getInstance().hasStoredConsumer();
    }

    /**
     * Auto-login needs credentials to log in with: a stored login with its stored password.
     */
    public boolean isAutoLoginAllowed() {
        String password = PaymentManager.getInstance().getStoredPassword();
        return hasSavedCredentials() && password != null && !password.isEmpty();
    }

    public void setRegistrationSkipped(boolean skipped) {
        prefs.edit().putBoolean("registration_skipped", skipped).apply();
    }

    /**
     * Registration is active when the shop does not allow use without registering.
     */
    public boolean isRegistrationActive() {
        return !PaymentManager.getInstance().isUnregisteredUseAllowed();
    }

    /**
     * The service info text of the cached "serverinfo" answer, "" when none.
     */
    public String getServiceInfo() {
        return ResponseCache.getServerInfo() != null ? ResponseCache.getServerInfo().getServiceInfo() : "";
    }

    /**
     * The route map page of the cached "shopinfo" answer, "" when none.
     */
    public String getTargetUrl() {
        return ResponseCache.getShop() != null ? ResponseCache.getShop().getTargetUrl() : "";
    }

    public boolean isRegistrationSkipped() {
        return prefs.getBoolean("registration_skipped", false);
    }

    /**
     * The stored consumer record as consumer info (login, accounts, stored payments, flags), or
     * null while no consumer is loaded.
     */
    public ConsumerInfo getConsumerInfo() {
        JSONObject record = consumer.getJson();
        if (record.length() == 0) {
            return null;
        }
        try {
            return ConsumerInfo.fromRecord(record);
        } catch (org.json.JSONException e) {
            Log.e(TAG, "Cannot read the consumer record", e);
            return null;
        }
    }

    public boolean isVerificationRequired() {
        return !consumer.getStatus().isVerified();
    }

    // -- requests; "consumerset" takes the consumer_* entries to change

    public void updateConsumer(ErrorCallback callback, HashMap params, String cacheMode) {
        PaymentManager.getInstance().sendConsumerRequest("consumerset", null, params, cacheMode, false,
                result -> callback.onComplete(result));
    }

    public void saveSettings(ErrorCallback callback, HashMap params, String cacheMode) {
        updateConsumer(callback, params, cacheMode);
    }

    public void submitBillingInfo(ErrorCallback callback, HashMap info, String cacheMode) {
        updateConsumer(callback, info, cacheMode);
    }

    /**
     * Accepts licenses: the entries are license keys to acceptance times.
     */
    public void updateLicenses(ErrorCallback callback, HashMap licenses, String cacheMode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumer_dict_keystore", new JSONObject(licenses));
        updateConsumer(callback, params, cacheMode);
    }

    public void updateConsumerValue(String key, Object value, ErrorCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        updateConsumer(callback, params, "force_skip_cache");
    }

    public void saveConsumerSetting(String key, Object value, ErrorCallback callback) {
        updateConsumerValue(key, value, callback);
    }

    public void redeemCode(String key, String code, ErrorCallback callback) {
        updateConsumerValue(key, code, callback);
    }

    /**
     * Registers a new consumer with the "consumer_*" entries ("register" service, shop credentials).
     * On success its e-mail and password are stored as the login for the start flow's auto-login.
     */
    public void registerConsumer(ErrorCallback callback, HashMap params, String cacheMode) {
        PaymentManager.getInstance().sendConsumerRequest("consumerset", "register", params, cacheMode, false,
                result -> {
                    if (result.isSuccess()) {
                        PaymentManager.getInstance().storeCredentials((String) params.get("consumer_str_email"),
                                (String) params.get("consumer_str_password"));
                    }
                    callback.onComplete(result);
                });
    }

    public void changePassword(ErrorCallback callback, String oldPassword, String newPassword, String cacheMode) {
        PaymentManager.getInstance().changePassword(callback, oldPassword, newPassword, cacheMode);
    }

    public void requestConsumerInfo(RequestCallback callback, HashMap content, String cacheMode, boolean viaLogin) {
        PaymentManager.getInstance().requestConsumer(callback, content, cacheMode, viaLogin);
    }

    /**
     * Reloads the consumer ("consumerget") with the request reference; viaLogin sends it to the
     * "login" service.
     */
    public void updateUser(final ErrorCallback callback, String cacheMode, String reference, boolean viaLogin) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("reference", reference);
        loadConfiguration(result -> callback.onComplete(result), content, cacheMode, viaLogin);
    }

    /**
     * "consumertransaction": the consumer's tickets; the result's data is a ProductQuery. The
     * reference (may be null) traces the request; the callers pass the cache mode last.
     */
    public void requestTransactions(final ErrorCallback callback, String reference, String cacheMode) {
        HashMap<String, Object> params = new HashMap<>();
        if (reference != null) {
            params.put("reference", reference);
        }
        PaymentManager.getInstance().sendConsumerRequest("consumertransaction", null, params, cacheMode, true,
                result -> {
                    if (result.isSuccess() && result.getJson() != null) {
                        ProductQuery query = new ProductQuery(result.getJson());
                        result.setData(query);
                        // the screens (main view model, NFC ticket) read the latest tickets from here
                        FeedbackConfigProvider.setLastResult(result);
                        prefs.edit().putBoolean("has_tickets", !query.getProducts().isEmpty()).apply();
                    }
                    callback.onComplete(result);
                });
    }

    /**
     * "consumershopproduct" for the product ids, past the cache. On success the listener gets a
     * PurchaseObject of the reply's products: the first is the base product and the selected one,
     * all are the variants and the buyable items; the payment method is that of the consumer's
     * preferred account for the base product (null without one); the update time is the reply's
     * "updateTime", else five minutes from now. On failure the listener gets null.
     */
    public void loadProducts(ArrayList<String> productIds, final PurchaseResultListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ids", new JSONArray(productIds));
        PaymentManager.getInstance().sendConsumerRequest("consumershopproduct", null, params, "force_skip_cache", true,
                result -> {
                    PurchaseObject purchase = null;
                    if (result.isSuccess()) {
                        ProductSelectionList products = ProductSelectionList.fromReply(result.getJson());
                        ProductSelection base = products.isEmpty() ? null : products.get(0);
                        Account preferred = base != null ? getPreferredAccount(base.getPreferenceKey()) : null;
                        long updateTime = result.getJson().optLong("updateTime",
                                ClockSource.getInstance().currentTimeMillis() + 5 * 60 * 1000L);
                        purchase = new PurchaseObject(base, products, preferred != null ? preferred.getMethod() : null,
                                updateTime);
                        purchase.setSelectedProduct(base);
                        purchase.getItems().addAll(products);
                    }
                    listener.onResult(purchase, result);
                });
    }

    /**
     * Checks that the products can still be bought; same as loadProducts.
     */
    public void verifyProducts(ArrayList<String> productIds, PurchaseResultListener listener) {
        loadProducts(productIds, listener);
    }

    public void updateTransactions(ErrorCallback callback, String reference, String cacheMode) {
        requestTransactions(callback, reference, cacheMode);
    }

    /**
     * Reloads the consumer in the background.
     */
    public void refresh() {
        loadConfiguration(result -> { }, new HashMap(), null, false);
    }

    public void loadUser() {
        refresh();
    }
}
