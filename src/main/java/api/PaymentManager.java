/*
 * Acts as one process-wide facade over the payment backend: getInstance lazily creates it, init
 * wires the context, time source, device identity, signature builder and settings store and
 * resolves the language, and setShopInfo or setShopCredentials then supplies the base URL and shop
 * credentials. Server and shop info are loaded together by loadServerInfo and read back from
 * ResponseCache, which hasInfoSafe, hasInfo and the merchant getters depend on. The fetch methods
 * that take callback objects pass through setSyncFlag, which requires a non-empty API URL and the
 * initialized flag before it reports ready. Consumer service calls are built by
 * sendConsumerRequest, and stored values are forwarded to SettingsStore or to the lazily created
 * UserData.
 */
package api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import api.ResponseHandler;
import payment.sdk.core.listener.CompletionListener;
import payment.sdk.core.listener.PingListener;
import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.model.ConsumerInfo;
import payment.sdk.core.model.Merchant;
import payment.sdk.core.model.ServerInfo;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.model.Shop;
import payment.sdk.core.network.CacheStore;
import payment.sdk.core.network.NetworkMode;
import payment.sdk.core.network.PingTask;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.network.ResponseCache;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.PaymentParser;
import payment.sdk.core.protocol.json.ServerInfoParser;
import payment.sdk.core.protocol.json.ShopInfoParser;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.request.RequestBatch;
import payment.sdk.core.settings.ResultHandler;
import payment.sdk.core.settings.SettingsHelper;
import api.purchase.SettingsStore;
import api.purchase.UserData;
import api.purchase.ConsumerCallback;
import api.purchase.ConsumerConfig;
import api.purchase.ErrorCallback;
import api.callbacks.ActionCallback;
import api.model.Account;
import api.model.Consumer;
import api.model.PurchaseResult;
import api.travelcard.TravelCardManager;
import app.util.ClockSource;
import lib.payments.core.callback.RequestCallback;
import sdk.api.core.model.ConsumerFile;
import sdk.core.api.model.ProductSelectionList;
import sdk.core.api.listener.ResultListener;
import api.protocol.dict.RequestParams;
import api.protocol.dict.ResponseParser;
import api.request.ApiRequest;
import api.request.ApiRequestHandler;
import payment.sdk.core.state.AuthState;
import payment.sdk.core.state.PaymentCache;
import app.util.DeviceIdentity;
import app.util.EventTracker;
import app.util.SignatureBuilder;
import payment.sdk.core.util.SignatureGenerator;
import payment.sdk.core.util.SignatureScanner;
import payment.sdk.core.util.TimeSource;
import payment.sdk.core.util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The protected constructor and the static instance field make this a singleton in practice;
 * callers reach it through getInstance, and several methods call getInstance() internally instead
 * of using this, which is the same object once it exists.
 */
public final class PaymentManager {

    private static final String TAG = "Tillbox";

    /**
     * Created on the first getInstance call and never replaced or cleared afterwards.
     */
    private static PaymentManager instance;
    /**
     * Static, and set to true only near the end of init; getInstance logs an error while it is
     * false, and hasInfo, getSessionId, setSyncFlag and isInitialized all treat false as not
     * ready.
     */
    private static Boolean initialized = Boolean.FALSE;
    /**
     * Receives the rationale response in requestPermission; that method overwrites whatever
     * setResultCallback stored, so only the latest listener is kept.
     */
    private ResponseListener resultCallback;
    /**
     * The app's candidate language codes, seeded by the constructor and replaced by init or
     * setLanguages; the server's list can only narrow it in resolveLanguage and
     * getSupportedLanguages, never add codes to it.
     */
    private ArrayList languages;
    /**
     * The shop credentials and base URL start as empty strings and change only in setShopInfo, and
     * only when all three new values are non-empty; hasInfo requires the identity and secret to be
     * non-empty.
     */
    private String loginIdentity;
    private String loginSecret;
    private String baseUrl;

    /**
     * Null until init; getDeviceId, getBuildIdentifier, getCryptoKey and getSignature dereference
     * it, so they need init first.
     */
    private DeviceIdentity deviceIdentity;

    private PaymentCache paymentCache;
    private EventTracker eventTracker;
    /**
     * Merchant id from init, also handed to RequestTask.setAppId; setShopInfo passes it to
     * eventTracker.init, so running setShopInfo before init gives the tracker an empty id.
     */
    private String id;
    /**
     * Null until init creates it; setSession needs it, while getSessionUser, getSessionPassword
     * and clearSession treat null as no session.
     */
    private AuthState authState;

    private SettingsStore settingsStore;
    /**
     * Created lazily by getUserData from the "UserData" shared preferences, so it needs a context
     * first.
     */
    private UserData userData;
    /**
     * Created lazily by getConsumerConfig; holds the logged-in flag that loginConsumer,
     * setLoggedIn and logout change.
     */
    private ConsumerConfig consumerConfig;
    /**
     * Holds the current Context; setLocale replaces it with a configuration context carrying the
     * chosen locale, and init or attachContext can set it again.
     */
    private ValueUtilsHolder contextHolder;
    private SettingsHelper settingsHelper;
    private File filesDir;
    /**
     * Null until init; getResponseCache returns it as is.
     */
    private ResponseHandler responseCache;
    /**
     * Last language chosen by resolveLanguage, refreshed on every getLanguage call.
     */
    private String language;
    /**
     * Empty until setApiUrl receives a non-empty value; setSyncFlag and isInitialized treat an
     * empty value as an app that has not been set up, and pingWithApiUrl sends its ping here.
     */
    private String apiUrl;

    /**
     * Builds the ping address from either the API URL or the base URL and runs a PingTask for it;
     * the listener is wrapped in PingResponseHandler together with this manager, which reports the
     * answer.
     */
    private void sendPing(final PingListener pingListener, boolean basePingFlag) {
        String baseUrl;
        String actualAddress;
        String pingDest;

        baseUrl = getBaseUrl();
        pingDest = null;
        // first, decide, which address to use:
        // if basePingflag is true, use apiURL, if not use baseURL.
        if (basePingFlag) {
            // if we should use API address
            pingDest = apiUrl;
        } else {
            pingDest = baseUrl;
        }
        // Without a target the method returns without running a task, so the listener is never
        // called; an empty string is not caught here and still yields a ping address.
        if (pingDest == null) {
            return;
        }
        actualAddress = null;
        // Adds exactly one slash: a target of "host/api" and one of "host/api/" both become
        // "host/api/ping".
        if (pingDest.endsWith("/")) {
            actualAddress = pingDest + "ping";
        } else {
            actualAddress = pingDest + "/ping";
        }
        // THREAD_POOL_EXECUTOR lets pings run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new PingTask(actualAddress, new PingResponseHandler(this, pingListener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // determine the language to use. Call this when initializing, or when switching to online/offline,
    // only needs to cart about the countainment of language code in the list of languages
    private synchronized String resolveLanguage() {
        // Picks one code from the filtered candidate list: the stored language if it is there,
        // else the system language, else "en"; with server info loaded the choice is also stored
        // and applied as the locale.
        ServerInfo shopInfo;
        String systemLanguage;
        String languageString;
        String defaultLang;
        ArrayList languagesToUse;
        LocaleList localeList;
        Locale systemLocale;

        // Server info may be absent, for example during init before anything was loaded; that case
        // skips both the filtering and the storing below.
        shopInfo = ResponseCache.getServerInfo();
        defaultLang = null;
        systemLanguage = null;
        // A copy, so removing unsupported codes leaves the field untouched; the no-server-info
        // branch below swaps in the field itself, so there an empty field list gets "en" added to
        // it directly.
        languagesToUse = new ArrayList(languages);
        // A stored empty string still counts as a stored language, so the system locale is then
        // not read; it matches no candidate and the result falls through to "en".
        if (this.settingsStore.hasLanguage()) { // returns true, if we have stored language
            defaultLang = this.settingsStore.getLanguage();
            if (defaultLang != null && defaultLang.length() > 0) {
                // got user-defined language
            }
        }
        if (defaultLang == null) {
            // no user-created language settings, check system locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Resources.getSystem reads the device configuration, not the app resources that
                // setLocale changes, so an earlier setLocale does not feed back into this choice;
                // on Android N and later the first list entry is the user's top preference.
                localeList = Resources.getSystem().getConfiguration().getLocales();
                systemLocale = localeList.get(0);
            } else {
                systemLocale = Resources.getSystem().getConfiguration().locale;
            }
            systemLanguage = systemLocale.getLanguage();
        }

        if (shopInfo != null) {
            // validate current system languages against the ones provided by shop.
            // if there's a language, which is not supported, remove it.
            ArrayList supportedLanguages = shopInfo.getLanguages();
            // Iterates the field while removing from the copy, which avoids changing the list
            // being iterated; candidates [en, fi, sv, ru] against a server list [fi, en] leave
            // [en, fi].
            for (String currLang : (ArrayList<String>) languages) {
                if (!supportedLanguages.contains(currLang)) {
                    languagesToUse.remove(currLang);
                }

            }
        } else {
            languagesToUse = languages;
        }
        // if there are no languages, put in default English (if all else fails)
        if (languagesToUse.isEmpty()) {
            languagesToUse.add("en");
        }
        // figure out which language to use from the list. User-selection takes presedence
        languageString = null;
        // Example: a stored "sv" the server does not offer and a system "fi" it does offer give
        // "fi"; if neither is offered the result is "en", even when "en" itself was filtered out.
        if (defaultLang != null) {
            if (languagesToUse.contains(defaultLang)) {
                languageString = defaultLang;
            }
        }
        if (languageString == null) {
            if (systemLanguage != null) {
                if (languagesToUse.contains(systemLanguage)) {
                    languageString = systemLanguage;
                }
            }
        }
        // if we have neither system nor user-defined language in the resolved list, use English
        if (languageString == null) {
            languageString = "en";
        }
        // Only with server info is the result persisted and applied. The stored value is rewritten
        // when it is missing or does not contain the result as a substring, so a stored "fi" with
        // result "fi" is left alone.
        if (shopInfo != null) {
            PaymentManager manager;
            if (getInstance().settingsStore.hasLanguage()) { // if we have a record of stored language
                String dba;
                dba = getInstance().settingsStore.getLanguage();
                if (!dba.contains(languageString)) {
                    manager = this;
                    manager.settingsStore.setLanguage(languageString);
                }
            } else {
                manager = this;
                manager.settingsStore.setLanguage(languageString);
            }
            // finally, set the determined language as the Locale for all subsequent requests
            setLocale(languageString);
        }
        return languageString;
    }

    public boolean isAuthenticated() {
        boolean vStored;
        vStored = settingsStore.isAuthenticated();
        return vStored;
    }

    /**
     * Whether the settings store reports stored data; nothing here loads it.
     */
    public boolean isStored() {
        return settingsStore.isStored();
    }

    /**
     * Clears the settings store only; ResponseCache, the user data and the session are left as
     * they are.
     */
    public void clearSettings() {
        settingsStore.clear();
    }

    /**
     * Locks this object and reads through getInstance(), the same store as the field once the
     * singleton exists.
     */
    public synchronized ConsumerAccount getAccount() {
        return getInstance().settingsStore.getAccount();
    }

    public void setDebugMode(boolean flo) {
        settingsStore.setDebugMode(flo);

    }

    /**
     * Returns the stored value as is, without resolving it; getLanguage gives the language
     * actually in effect.
     */
    public String getLanguageSetting() {
        return settingsStore.getLanguage();
    }

    public void setStoredA(String baseURL) {
        settingsStore.setStoredA(baseURL);
    }

    public void setStoredApiUrl(String apiUrl) {
        settingsStore.setStoredApiUrl(apiUrl);
    }

    public void setStoredC(String terminalId) {
        settingsStore.setStoredC(terminalId);
    }

    public void setResetUrlOverride(boolean resetUrlOverride) {
        settingsStore.setResetUrlOverride(resetUrlOverride);
    }

    public void setStoredE(String url) {
        settingsStore.setStoredE(url);

    }

    public void setStoredF(String signature) {
        settingsStore.setStoredF(signature);
    }

    public void setStoredG(String merchantId) {
        settingsStore.setStoredG(merchantId);
    }

    public String getStoredA() {
        String lasone;
        lasone = settingsStore.getStoredA();
        return lasone;
    }

    public String getStoredApiUrl() {
        String lass = settingsStore.getStoredApiUrl();
        return lass;
    }

    public void setStoredH(int state) {
        settingsStore.setStoredH(state);
    }

    public void setStoredI(boolean flag) {
        settingsStore.setStoredI(flag);
    }

    public String getStoredC() {
        String saC = settingsStore.getStoredC();
        return saC;
    }

    public void setStoredJ(String merchantId) {
        settingsStore.setStoredJ(merchantId);
    }

    public String getStoredD() {
        String aSD = settingsStore.getStoredD();
        return aSD;
    }

    public void setStoredK(String terminalId) {
        settingsStore.setStoredK(terminalId);
    }

    /**
     * Decides whether an automatic sync should run; every guard returns false, and true needs
     * cached server and shop info, a non-empty stored A value, auto sync on, a cached
     * "consumerget" reply and a last response, isStoredR, sync allowed and not disabled, plus the
     * age rule below.
     */
    public boolean shouldSync() {
        boolean lowChk;
        final PaymentManager pm = getInstance();
        if (!pm.hasInfoSafe()) {
            return false;
        }
        final SettingsStore store = this.settingsStore;
        if (store == null) {
            return false;
        }
        // Auto sync is read before prepareSync runs, and prepareSync is called whenever the stored
        // A value is present, even when auto sync is off and the method then returns false.
        boolean autoSync = store.isAutoSyncEnabled();
        ServerResponse cache;
        ServerResponse shopCache;

        final SettingsStore sts = this.settingsStore;
        if (sts == null) {
            return false;
        }
        String storedSubmitClient = sts.getStoredA();
        // if terminal is not identified, we can't.
        if (storedSubmitClient == null) {
            return false;
        }
        final String sst = this.settingsStore.getStoredA();
        // if terminal is not identified, we can't.
        if (sst.isEmpty()) {
            return false;
        }
        this.settingsStore.prepareSync();
        if (!autoSync) {
            return false;
        }
        // The "consumerget" entry is read under the ResponseCache class lock and marked as cached
        // on the stored object itself; a failing read is logged and counts as no cache, which ends
        // in false.
        synchronized (ResponseCache.class) {
            cache = null;
            try {
                cache = (ServerResponse) CacheStore.getInstance().get("consumerget");
                if (cache != null) {
                    cache.setCached(true);
                }
            } catch (Exception e) {
                Log.e("ResponseCache", "Exception from getConsumerGet", e);
            }
        }
        shopCache = ResponseCache.getLastResponse();
        if (cache != null && shopCache != null) {
            boolean valid = getInstance().settingsStore.isStoredR();
            lowChk = this.settingsStore.isSyncAllowed();
            if (this.settingsStore.isSyncDisabled()) {
                return false;
            }
            if (!valid) {
                return false;
            }
            if (!lowChk) {
                return false;
            }
            // if cache younger than 3 hours, do not sync while there are stored payments or pending data
            if ((TimeSource.getInstance().now() - cache.getTimestamp()) < 10800000L) { // 3 hours in millis
                if (cache.hasContent() && !((ConsumerInfo) cache.getContent()).getStoredPayments().isEmpty()) {
                    return false;
                }
                if (this.settingsStore.hasPendingData()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getStoredE() {
        String aSE = settingsStore.getStoredE();
        return aSE;
    }

    public void setCustomerId(String customerId) {
        settingsStore.setCustomerId(customerId);
    }

    /**
     * Gate shared by the callback-based fetch methods: an empty API URL or a false initialized
     * flag reports false with a "serverinfo" error of code 8345; otherwise the result is true.
     */
    public void setSyncFlag(ValueResult result) {
        String apiUrl = getInstance().apiUrl;
        if (apiUrl == null || apiUrl.length() == 0) {
            result.onResult(false,
                    new ServerResponse("serverinfo",
                            8345,
                            "APP NOT INITIALIZED!"));
            return;
        }
        if (initialized) {
            // When info is missing a load is only started; onResult(true, null) follows at once,
            // so the callback runs before that load finishes and cannot rely on ResponseCache
            // holding the info yet.
            if (!hasInfoSafe()) {
                // no server info yet -> load it
                getInstance().fetchInfoDefault(new ServerInfoHandler(this, result));
            }
            result.onResult(true, null);
            return;
        }
        result.onResult(false,
                new ServerResponse("serverinfo",
                        8345,
                        "APP NOT INITIALIZED!"));
    }

    public void setStoredM(boolean val) {
        settingsStore.setStoredM(val);
    }

    // load both server and shop info with this.
    public synchronized void loadServerInfo(final ResultHandler cHandler, final String txId) {
        // Both requests share one batch handler and go to the base URL, not the API URL. The
        // fourth Request argument is txId, which fetchServerInfo fills with its cache mode and
        // fetchInfoDefault with null.
        RequestBatch sEh;
        Request reqServerInfo;
        Request reqShopInfo;

        sEh = new RequestBatch(cHandler, true);
        reqServerInfo = new Request("serverinfo", new JsonBuilder(), new ServerInfoParser(), txId, null);
        // getLanguage re-resolves the language here, which with server info cached can also store
        // it and change the locale.
        reqServerInfo.put("query_language", this.getLanguage());
        sEh.add(reqServerInfo);
        reqShopInfo = new Request("shopinfo", new JsonBuilder(), new ShopInfoParser(), txId, null);
        sEh.add(reqShopInfo);
        sEh.send(this.getBaseUrl());
    }

    public int getStoredF(String fileKeyName) {
        int val = settingsStore.getStoredF(fileKeyName);
        return val;
    }

    public boolean isStoredG() {
        boolean bii = settingsStore.isStoredG();
        return bii;
    }

    public boolean isStoredH() {
        boolean hit = settingsStore.isStoredH();
        return hit;
    }

    public void resetStored() {
        settingsStore.resetStored();
    }

    public String getStoredI() {
        String s = settingsStore.getStoredI();
        return s;
    }

    public void resetStoredFlag() {
        settingsStore.resetStoredFlag();
    }

    public void clearStoredFlag() {
        settingsStore.clearStoredFlag();
    }

    public String getStoredJ() {
        String bii = settingsStore.getStoredJ();
        return bii;
    }

    public void resetStoredState() {
        settingsStore.resetStoredState();
    }

    /**
     * Builds a "consumer_account" object holding type and number only when they are non-null, plus
     * index "+", and lets the settings store send it with the account id.
     */
    public synchronized void addConsumerAccount(final ResultHandler aciHandler, final ConsumerAccount accountInfo, final String accountId) {
        HashMap processedArgs = new HashMap();
        JsonBuilder container = new JsonBuilder();
        container.reset();
        if (accountInfo.getType() != null) {
            container.put("type", accountInfo.getType());
        }
        if (accountInfo.getNumber() != null) {
            container.put("number", accountInfo.getNumber());
        }
        // when adding account, put account index to 'plus' to signify, that's it's a new account.
        container.put("index", "+");
        processedArgs.put("consumer_account", container.build());

        settingsStore.updateConsumerAccount(aciHandler, processedArgs, accountId);
    }

    public String getStoredK() {
        String aski = settingsStore.getStoredK();
        return aski;
    }

    /**
     * Sends the account's index with move "-" through the same settings-store update as
     * addConsumerAccount.
     */
    public synchronized void moveConsumerAccountDown(final ResultHandler aciHandler, final ConsumerAccount accountInfo, final String f) {
        HashMap processedArgs = new HashMap();
        JsonBuilder container = new JsonBuilder();
        container.reset();
        container.put("index", accountInfo.getIndex());
        container.put("move", "-");
        processedArgs.put("consumer_account", container.build());

        settingsStore.updateConsumerAccount(aciHandler, processedArgs, null);
    }

    public boolean isStoredL() {
        boolean li = settingsStore.isStoredL();
        return li;
    }

    /**
     * Sends the account's index with move 0 and the given f through the same settings-store
     * update.
     */
    public synchronized void moveConsumerAccountUp(final ResultHandler aciHandler, final ConsumerAccount accountInfo, final String f) {
        HashMap processedArgs = new HashMap();
        JsonBuilder container = new JsonBuilder();
        container.reset();
        container.put("index", accountInfo.getIndex());
        container.put("move", 0);
        processedArgs.put("consumer_account", container.build());
        settingsStore.updateConsumerAccount(aciHandler, processedArgs, f);
    }

    /**
     * Must run before the shop is configured and before anything that needs the context, device
     * identity or auth state. The context goes into the holder first so setLocale, reached through
     * resolveLanguage, can apply the locale; the settings store is initialized before
     * resolveLanguage because that reads the stored language. A null language list keeps the
     * current candidates, and the initialized flag is set near the end, so hasInfo and setSyncFlag
     * refuse work until then.
     */
    public synchronized void init(Context context, String i_merchantID ,
                                  ArrayList i_languages)
    {
        // make sure we have a context holder
        this.contextHolder.setContext(context);
        // setup access to time settings
        TimeSource.getInstance().init(context);
        // Request.init runs after TimeSource has the context; both are static setups repeated on
        // every init call.
        Request.init();
        // get our persistent storage files directory.
        File workDir = context.getFilesDir();
        this.filesDir = workDir;
        this.deviceIdentity = new DeviceIdentity(context);
        SignatureBuilder signatureBuilder = SignatureBuilder.getInstance();
        signatureBuilder.init(context);
        // initialize settings with preferences storage
        this.settingsStore.init(context);
        if (i_languages != null) {
            languages = i_languages;
        }
        // get a system-dependant language
        language = resolveLanguage();
        this.authState = new AuthState();
        this.responseCache = new ResponseHandler();
        // initialize signature scanner
        SignatureScanner.init();
        initialized = true;
        this.id = i_merchantID;
        RequestTask.setAppId(i_merchantID);

    }

    public int getStoredN() {
        int aitaar = settingsStore.getStoredN();
        return aitaar;
    }

    /**
     * Any empty argument leaves everything unchanged, though the re-init warning is logged before
     * those checks; a null argument throws on isEmpty. The tracker is then initialized with the
     * base URL and the app id from init, and given the stored tracking id.
     */
    public void setShopInfo(String baseUrl, String loginIdentity, String loginSecret) {
        if (!getLoginIdentity().isEmpty()) {
            Log.e(TAG, "Re-init of shop");
        }
        if (baseUrl.isEmpty()) {
            return;
        }
        if (loginIdentity.isEmpty()) {
            return;
        }
        if (loginSecret.isEmpty()) {
            return;
        }
        this.loginIdentity = loginIdentity;
        this.loginSecret = loginSecret;
        synchronized (this) {
            if (!baseUrl.isEmpty()) {
                this.baseUrl = baseUrl;
            }
        }
        this.eventTracker.init(baseUrl, this.id);
        if (this.settingsStore != null) {
            this.eventTracker.setTrackingId(settingsStore.getTrackingId());
        }
    }

    public boolean isStoredO() {
        boolean cai = settingsStore.isStoredO();
        return cai;
    }

    /**
     * Sends "consumerdispute" straight to the base URL with StatusParser, without the setSyncFlag
     * gate. The id goes in only when non-empty, and the login identity comes from the settings
     * store, not from the shop identity field.
     */
    public synchronized void startDispute(final ResultHandler dispResultHandler, final String dbaString,
                                          final String str, final String amountText, final String otl) {
        final RequestTask challengeRequest;
        Request disputeRequest;

        challengeRequest = new RequestTask(getBaseUrl(), new ResultResponseHandler(dispResultHandler));
        disputeRequest = new Request("consumerdispute", new JsonBuilder(), new StatusParser(), otl, null);
        if (dbaString != null) {
            if (!dbaString.isEmpty()) {
                disputeRequest.put("id", dbaString);
            }
        }
        disputeRequest.put("text", str);
        disputeRequest.put("category", amountText);
        disputeRequest.put("login_identity", settingsStore.getLoginIdentity());
        challengeRequest.execute(disputeRequest);
    }

    public void resetSettings() {
        settingsStore.resetSettings();
    }

    public boolean isStoredP() {
        boolean pri = settingsStore.isStoredP();
        return pri;
    }

    // sends the stamp request once initialization has been checked; on failure the error is passed to the listener
    public void startStamp(final ResponseListener cHandler, String str, final String str2, final String str3, HashMap p, String productName, boolean chkResult, ServerResponse errorObject) {
        // chkResult and errorObject are the two values setSyncFlag reports; a false check hands
        // the error straight to the listener as its response.
        if (!chkResult) {
            cHandler.onResponse(errorObject);

        } else {
            RequestTask challengeRequest = new RequestTask(getBaseUrl(), cHandler);
            Request queryProductRequest = new Request("consumerstamp", new JsonBuilder(), new StatusParser(), str, null);
            queryProductRequest.put("id", str2);
            if (str3 != null) {
                queryProductRequest.put("stamper", str3);
            }
            // A new reference is generated on every send but added only when p exists and has no
            // "reference" of its own; p is merged last, so its entries override id, stamper,
            // action and login_identity.
            Request.generateReference();
            if (p != null && !p.containsKey("reference")) {
                queryProductRequest.put("reference", Request.getReference());
            }
            queryProductRequest.put("action", productName);
            queryProductRequest.put("login_identity", settingsStore.getLoginIdentity());
            queryProductRequest.putAll(p);
            challengeRequest.execute(queryProductRequest);
        }
    }

    public void saveReceipt(final ResultHandler receiptSaveResultHandler, final String utcString, final String receiptNumber, final HashMap options) {
        settingsStore.saveReceipt(receiptSaveResultHandler, utcString, receiptNumber, options);
    }

    public boolean isStoredQ() {
        return settingsStore.isStoredQ();
    }

    /**
     * The listener is wrapped in ListenerCallback with this manager before the settings store
     * calls it.
     */
    public void fetchListener(CompletionListener aListener) {
        settingsStore.fetchListener(new ListenerCallback(this, aListener));
    }

    /**
     * Sends "consumerpayment" to the base URL with PaymentParser and without the setSyncFlag gate:
     * account_sign true, the account type, the stored login identity, the account number only when
     * non-null, and an empty product array.
     */
    public synchronized void startPayment(final ResponseListener cHandler, final ConsumerAccount accountInfo, final String str) {
        final RequestTask paymentRequest;
        Request queryProductRequest;

        paymentRequest = new RequestTask(getBaseUrl(), cHandler);
        queryProductRequest = new Request("consumerpayment", new JsonBuilder(), new PaymentParser(), null, null);
        queryProductRequest.put("account_sign", true);
        queryProductRequest.put("account_type", accountInfo.getType());
        queryProductRequest.put("login_identity", settingsStore.getLoginIdentity());
        if (accountInfo.getNumber() != null) {
            queryProductRequest.put("account_number", accountInfo.getNumber());
        }
        queryProductRequest.put("product", new JSONArray());
        paymentRequest.execute(queryProductRequest);
    }

    public boolean isStoredR() {
        boolean pri = settingsStore.isStoredR();
        return pri;
    }

    public synchronized void setStoredN(final ResultHandler aResultHandler, final String baseURL, final String productName, final boolean chkResult) {
        settingsStore.setStoredN(aResultHandler, baseURL, productName, chkResult);
    }

    /**
     * Strings start empty rather than null so getters and isEmpty checks work before setup; device
     * identity and auth state stay null until init.
     */
    protected PaymentManager() {
        this.baseUrl = "";
        this.loginIdentity = "";
        this.loginSecret = "";
        this.apiUrl = "";
        this.deviceIdentity = null;
        this.paymentCache = new PaymentCache();
        this.eventTracker = new EventTracker();
        // installation specific id populated in init
        this.id = "";
        this.authState = null;

        this.contextHolder = new ValueUtilsHolder();

        this.responseCache = null;
        // languages are mandatory - the ones reported by merchant are a subset of these
        languages = new ArrayList<String>();
        languages.add("en");
        languages.add("fi");
        languages.add("sv");
        languages.add("ru");
        this.settingsStore = new SettingsStore();
        this.settingsHelper = new SettingsHelper();

    }

    /**
     * Creates the instance on first use and logs, but does not refuse, while init has not run;
     * callers still need init before context-dependent methods work.
     */
    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        if (!initialized) {
            Log.e(TAG, "Tillbox class initialization is not done.");
        }

        return instance;
    }

    // the context is not necessarily able to update locales, that's why this is here...
    private void setLocale(String language) {
        // Sets the JVM default locale, then gives the holder a new configuration context with the
        // locale and also updates the old resources in place; any exception is swallowed, leaving
        // whatever steps already ran in effect.
        if (this.contextHolder.getContext() != null) {
            try {
                // The locale has a language but no country, so after this runs
                // Locale.getDefault().getCountry() is empty; getCountryCode then falls back to the
                // held context, whose locale also has no country, and ends on "fi".
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Resources resources = this.contextHolder.getContext().getResources();
                Configuration targetConfiguration = new Configuration(resources.getConfiguration());
                targetConfiguration.setLocale(locale);
                Context newCtx = this.contextHolder.getContext().createConfigurationContext(targetConfiguration);
                this.contextHolder.setContext(newCtx);
                resources.updateConfiguration(targetConfiguration, resources.getDisplayMetrics());
            } catch (Exception le) {
                String s = le.getLocalizedMessage();
            }
        }
    }

    /**
     * Stricter than hasInfoSafe: needs init, a cached Shop object and non-empty shop credentials;
     * the merchant getters and checkAccount's merchant lookup return null or fail when it is
     * false.
     */
    private boolean hasInfo() {
        if (!initialized) {
            return false;
        }
        Shop info = ResponseCache.getShop();
        if (info == null) {
            return false;
        } else if (getLoginIdentity() == null) {
            return false;
        } else if (getLoginIdentity().isEmpty()) {
            return false;
        } else if (getLoginSecret() == null) {
            return false;
        } else if (getLoginSecret().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty string before init or while no server info is cached; otherwise whatever the cached
     * server info holds.
     */
    public String getSessionId() {
        String retval;
        retval = "";
        if (!initialized) {
            // return empty instead of throwing
            return retval;
        }
        ServerInfo info = ResponseCache.getServerInfo();
        if (info != null) {
            retval = info.getSessionId();
        } else {
            return retval;
        }
        return retval;
    }

    public Context getContext() {
        return this.contextHolder.getContext();
    }

    /**
     * Country from the JVM default locale, then from the context's configuration, then "fi",
     * always lower-cased: a default locale en_US gives "us". A null context throws inside the try
     * and is logged like any other failure there.
     */
    public synchronized String getCountryCode() {
        String iso = Locale.getDefault().getCountry();
        Locale locale = null;
        if (iso == null || iso.length() == 0) {
            // try to get from context.
            Context context = getContext();
            Configuration cof = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cof = context.getResources().getConfiguration();
                    LocaleList ll = cof.getLocales();
                    locale = ll.get(0);
                } else {
                    cof = context.getResources().getConfiguration();
                    locale = cof.locale;
                }
            } catch (Exception cf) {
                Log.e(TAG, "Exception getting configuration", cf);
            }
            if (locale != null) {
                iso = locale.getCountry();

                String dbga = "getCountryCode - locale: " + locale + ", country code: " + iso;
            }

        }
        if (iso == null || iso.isEmpty()) {
            // the OS does not have a country code, defaulting to fi.
            iso = "fi";
        }
        return iso.toLowerCase();
    }

    /**
     * When Android says a rationale should be shown, no request is made; the listener instead gets
     * a ServerResponse carrying the permission name. Otherwise the request code comes from
     * PermissionCodes.requestCodes, and a permission missing there unboxes null and throws.
     */
    public void requestPermission(Activity activity, ResponseListener permissionCallback, String permissionToRequest) {
        this.resultCallback = permissionCallback;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionToRequest)) {
            ServerResponse patchedErrorObject = new ServerResponse();
            String md = permissionToRequest;
            patchedErrorObject.setPermission(md);
            if (resultCallback != null) {
                resultCallback.onResponse(patchedErrorObject);
            }
        } else {
            String md = permissionToRequest;
            ActivityCompat.requestPermissions(activity, new String[] { md }, (Integer) PermissionCodes.requestCodes.get(md));
        }
    }

    /**
     * Resolves again on every call rather than returning the field, so with server info present
     * each call can store the language and reapply the locale.
     */
    public synchronized String getLanguage() {
        language = resolveLanguage();
        return language;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Pings the API URL; the other ping methods below all ping the base URL and behave
     * identically.
     */
    public synchronized void pingWithApiUrl(final PingListener aListener) {
        sendPing(aListener, true);
    }

    public String getDeviceId() {
        return getInstance().deviceIdentity.getDeviceId();
    }

    public synchronized void pingWithBaseUrl(final PingListener basePingListener) {
        sendPing(basePingListener, false);
    }

    public File getFilesDir() {
        return this.filesDir;
    }

    public synchronized void pingWithBaseUrlAgain(final PingListener basePingListener) {
        sendPing(basePingListener, false);
    }

    public String getBuildIdentifier() {
        return getInstance().deviceIdentity.buildIdentifier();
    }

    public synchronized void pingOnce(final PingListener basePingListener) {
        sendPing(basePingListener, false);
    }

    /**
     * Needs both "serverinfo" and "shopinfo" responses in ResponseCache; any exception while
     * reading them is logged and counts as no info.
     */
    public boolean hasInfoSafe() {
        boolean noex;

        noex = false;
        try {
            ServerResponse serverInfo = ResponseCache.getResponse("serverinfo");
            ServerResponse shopInfo = ResponseCache.getResponse("shopinfo");
            if (serverInfo != null && shopInfo != null) {
                noex = true;
            }
        } catch (Exception cf) {
            Log.e(TAG, "ERROR NO INFO", cf);
        }
        return noex;
    }

    /**
     * Intersection of the app's candidates and the server's languages, in the app's order; without
     * server info the server list is empty, so the result is empty, whereas resolveLanguage then
     * keeps all candidates. Candidates [en, fi, sv, ru] and server [ru, en] give [en, ru].
     */
    public synchronized ArrayList getSupportedLanguages() {
        ArrayList useLangs;
        ServerInfo shopInfo;

        useLangs = new ArrayList();
        shopInfo = ResponseCache.getServerInfo();
        if (shopInfo != null) {
            useLangs = shopInfo.getLanguages();
        }
        // return the languages, which are in the default list and shop does also support them
        ArrayList supportedLangs = new ArrayList<String>(languages);
        for (String langElement : (ArrayList<String>) languages) {
            if (!useLangs.contains(langElement)) {
                supportedLangs.remove(langElement);
            }

        }

        return supportedLangs;
    }

    public EventTracker getEventTracker() {
        return this.eventTracker;
    }

    /**
     * An empty URL is logged and ignored, keeping the previous value; a null URL throws on
     * isEmpty.
     */
    public void setApiUrl(String url) {
        if (!url.isEmpty()) {
            this.apiUrl = url;
        } else {
            Log.e(TAG, "API URL is EMPTY!!!!!");
        }
    }

    /**
     * This and the other merchant getters return null unless hasInfo holds, then read the cached
     * shop's merchant.
     */
    public synchronized String getMerchantId() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getId();
        }
        return info;
    }

    public synchronized String getMerchantName() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getName();
        }
        return info;
    }

    public synchronized String getMerchantPhone() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getPhone();
        }
        return info;
    }

    public synchronized String getMerchantEmail() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getEmail();
        }
        return info;
    }

    public synchronized String getLoginIdentity() {
        return loginIdentity;
    }

    public synchronized String getLoginSecret() {
        return loginSecret;
    }

    /**
     * Empty when no shop is cached or it has no feedback URL; otherwise UrlBuilder combines the
     * URL with the shop's feedback parameters.
     */
    public String getFeedbackUrl() {
        Shop info;
        String url;
        ArrayList qf;

        info = ResponseCache.getShop();
        if (info == null) {
            return "";
        }
        url = info.getFeedbackUrl();
        qf = info.getFeedbackParameters();
        if (url == null || url.length() == 0) {
            return "";
        }
        return UrlBuilder.build(url, qf);
    }

    public synchronized Merchant getMerchantInfo() {
        Merchant info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant();
        }
        return info;
    }

    public void setResultCallback(ResponseListener resultCallback) {
        this.resultCallback = resultCallback;
    }

    public synchronized void setLanguages(ArrayList value) {
        languages = value;
    }

    public ResponseHandler getResponseCache() {
        return this.responseCache;
    }

    public synchronized String getMerchantAddress() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getAddress();
        }
        return info;
    }

    /**
     * A missing or disconnected active network switches NetworkMode to "offline_mode" and returns
     * false. This method never switches to online, so with a connected network the answer is the
     * mode NetworkMode holds; without a context only that mode is read, and a NullPointerException
     * during the check is ignored.
     */
    public synchronized boolean isOnline() {
        if (this.contextHolder.getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) this.contextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            try {
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                if (activeNetwork == null) {
                    NetworkMode.getInstance().setMode("offline_mode");
                    return false;
                }
                if (!activeNetwork.isConnected()) {
                    NetworkMode.getInstance().setMode("offline_mode");
                    return false;
                }
            } catch (NullPointerException ee) {
            }
        }
        return NetworkMode.getInstance().getMode().equals("online_mode");
    }

    public synchronized String getMerchantCity() {
        String info = null;
        if (hasInfo()) {
            info = ResponseCache.getShop().getMerchant().getCity();
        }
        return info;
    }

    /**
     * Goes through setSyncFlag, whose readiness result InfoFetchCallback receives together with
     * the handler and idStr.
     */
    public synchronized void fetchInfo(final ResultHandler callback, final String idStr) {
        getInstance().setSyncFlag(new InfoFetchCallback(this, callback, idStr));
    }

    /**
     * Reports failures through onError and returns false, so callers continue only on true. Checks
     * run in order: null account (consumerget, code 9), no cached shop (shopinfo, 9), missing info
     * (consumerget, 1), no merchant from hasInfo (shopinfo, 9), then an unsupported account type
     * (consumerget, 23).
     */
    public synchronized boolean checkAccount(final ResultHandler bHandler, final ConsumerAccount account) {
        String accountType;
        boolean retval;

        retval = false;
        if (account == null) {
            bHandler.onError(new ServerResponse("consumerget", 9, "ConsumerAccount must be not null."));
            return retval;
        }
        if (ResponseCache.getShop() == null) {
            bHandler.onError(new ServerResponse("shopinfo", 9, "Shop must be not null."));
            return retval;
        }
        if (hasInfoSafe()) {
            Merchant info = getInstance().getMerchantInfo();
            if (info == null) {
                bHandler.onError(new ServerResponse("shopinfo", 9, "Merchant must not be null"));
                return retval;
            }
            boolean realistic = false;
            accountType = account.getType();
            // the account type must be supported by the same merchant the shop belongs to
            if (info.getIdentifier().equals(ResponseCache.getShop().getMerchant().getIdentifier())) {
                realistic = info.supportsAccountType(accountType);
            }
            if (!realistic) {
                // an account, which can't be used for payments, so bail out.
                ServerResponse er = new ServerResponse("consumerget", 23, "");
                bHandler.onError(er);
            } else {
                retval = true;
            }

        } else {
            ServerResponse err = new ServerResponse("consumerget", 1, "");
            bHandler.onError(err);
        }
        return retval;
    }

    /**
     * Empty when no shop is cached.
     */
    public String getShopName() {
        Shop info;

        info = ResponseCache.getShop();
        if (info == null) {
            return "";
        } else {
            return info.getName();
        }
    }

    /**
     * Same as loadServerInfo with a null txId.
     */
    public synchronized void fetchInfoDefault(final ResultHandler iHandler) {
        loadServerInfo(iHandler, null);
    }

    /**
     * Uses the held context without a null check, so a context must be set; the result is the
     * permission check for this process or its caller.
     */
    public boolean hasPermission(String modStringy) {
        boolean hasit;
        hasit = false;
        hasit = this.contextHolder.getContext().checkCallingOrSelfPermission(modStringy) == PackageManager.PERMISSION_GRANTED;
        return hasit;
    }

    public AuthState getAuthState() {
        return authState;
    }

    public String getAppId() {
        return id;
    }

    /**
     * True only on Android N and later when data saver restricts this app's background data; a
     * missing ConnectivityManager is treated as unrestricted, and earlier releases always give
     * false.
     */
    public synchronized boolean isRestrictedBackground() {
        Context pcx = this.contextHolder.getContext();
        boolean retval;

        retval = false;
        if (pcx != null) {
            ConnectivityManager cm = (ConnectivityManager) this.contextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int restricted;
                    if (cm == null) {
                        restricted = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;	// fall back
                    } else {
                        restricted = cm.getRestrictBackgroundStatus();
                    }
                    switch (restricted) {
                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                            Log.w(TAG, "Restrict background: ENABLED -> restricted!");
                            retval = true;
                            break;
                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                            break;
                        case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                            break;
                        default:
                            break;
                    }
                }

            } catch (NullPointerException ee) {
            }
        }
        return retval;
    }

    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public void attachContext(Context context) {
        // Replaces the holder's context without reapplying the locale; that happens again only
        // through resolveLanguage.
        this.contextHolder.setContext(context);
    }

    /**
     * Like the other gated fetches, it hands its arguments to a callback object that setSyncFlag
     * runs with the readiness result.
     */
    public synchronized void fetchWithCallback(final ResponseListener resultCallback, final String stuffStr, final String primary) {
        getInstance().setSyncFlag(new PrimaryFetchCallback(this, resultCallback, null, stuffStr));
    }

    /**
     * Forwards straight to the singleton's settings store, without the setSyncFlag gate.
     */
    public synchronized void fetchWithMap(final ResponseListener resultCallback, HashMap content, String primary, boolean responded) {
        (getInstance()).settingsStore.fetchWithMap(resultCallback, content, primary, responded);
    }

    public synchronized void fetchWithSecondary(final ResponseListener resultCallback, final String secondary, final String primary) {
        getInstance().setSyncFlag(new SecondaryFetchCallback(this, resultCallback, primary, secondary));
    }

    public synchronized void fetchWithList(final ResponseListener resultCallback, List subKeys, String primary) {
        getInstance().setSyncFlag(new ListFetchCallback(this, resultCallback, primary, subKeys));
    }

    /**
     * The RequestTask is built before the gate, so it targets the base URL set at call time, and
     * it is handed to MapFetchCallback with the content and keys.
     */
    public synchronized void fetchWithHandler(final HashMap content, final String merchantKeyStr, final String primaryKey,
                                              final ResultHandler resultHandler) {
        final RequestTask challengeRequest;

        challengeRequest = new RequestTask(getBaseUrl(), new ResultResponseHandler(resultHandler));
        getInstance().setSyncFlag(new MapFetchCallback(this, resultHandler, content, merchantKeyStr, primaryKey, challengeRequest));
    }

    public synchronized void fetchWithNull(final ResponseListener resultCallback, final String primary) {
        getInstance().setSyncFlag(new NullFetchCallback(this, null, primary));
    }

    /**
     * Always returns true; the outcome reaches the listener through ListenerCallback.
     */
    public boolean fetchListenerWithResult(CompletionListener listener) {
        getInstance().settingsStore.fetchListenerWithResult(new ListenerCallback(this, listener));
        return true;
    }

    /**
     * Same pattern as fetchWithHandler: the task is built first with the current base URL and
     * handed to ListListCallback.
     */
    public synchronized void fetchListList(HashMap objectToPost, List theListOfLists, final ResultHandler responseHandler) {
        final ResultHandler resultHandler;

        resultHandler = responseHandler;
        final RequestTask challengeRequest = new RequestTask(getBaseUrl(), new ResultResponseHandler(resultHandler));

        getInstance().setSyncFlag(new ListListCallback(this, responseHandler, null, theListOfLists, challengeRequest));
    }

    public synchronized void fetchAfterPing(final String str, final ResultHandler rHandler) {
        setSyncFlag(new AfterPingCallback(this, rHandler, str));
    }

    public synchronized boolean fetchListenerWithResultSync(CompletionListener theListener) {
        getInstance().settingsStore.fetchListenerWithResultSync(new ListenerCallback(this, theListener));
        return true;
    }

    /**
     * The account is checked first; on failure checkAccount has already told the handler and
     * nothing more is sent. Otherwise the prepared task, products, account and extra map go to
     * ConsumerTaskCallback behind the setSyncFlag gate.
     */
    public synchronized void startConsumerTask(final ResultHandler responseHandler, final ConsumerAccount paymentMethodObject, final List productObjects,
                                               final String str, final HashMap p) {
        final RequestTask challengeRequest;

        challengeRequest = new RequestTask(getBaseUrl(), new ResultResponseHandler(responseHandler));
        if (!this.checkAccount(responseHandler, paymentMethodObject)) {
            return;
        }
        getInstance().setSyncFlag(new ConsumerTaskCallback(this, responseHandler, str, productObjects, paymentMethodObject, p, challengeRequest));
    }

    public boolean fetchListenerSimple(CompletionListener listener) {
        getInstance().settingsStore.fetchListenerSimple(listener);
        return true;
    }

    /**
     * The mapping into startStamp sends str as the id, str2 as the stamper and str3 as the action,
     * with p1 merged last and no fourth Request argument.
     */
    public synchronized void startPaymentWithLambda(ResponseListener cHandler, final String str, String str2, final String str3, final String productName, HashMap p1) {
        // the stamp request is sent once the initialization check has completed
        getInstance().setSyncFlag((had0, had1) -> this.startStamp(cHandler, null, str, str2, p1, str3, had0, had1));
    }

    public PaymentCache getPaymentCache() {
        return paymentCache;
    }

    /**
     * Passes fetchStr to TimeoutFetchCallback behind the setSyncFlag gate.
     */
    public synchronized void fetchWithTimeout(final ResultHandler callback,
                                              final String fetchStr, final String primary) {
        getInstance().setSyncFlag(new TimeoutFetchCallback(this, callback, null, fetchStr));
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Signs the device id with the installation guid as key using SignatureGenerator; needs init
     * for the device identity.
     */
    public String getSignature() {
        SignatureGenerator batwo = new SignatureGenerator();
        String data = deviceIdentity.getDeviceId();
        deviceIdentity.getKey();
        String guid = deviceIdentity.getGuid();
        String s = batwo.sign(data, guid);

        return s;
    }


    /**
     * The consumer's stored login data, in the "UserData" preferences; made on first use, so it
     * needs a context.
     */
    private synchronized UserData getUserData() {
        if (userData == null) {
            userData = new UserData(getContext().getSharedPreferences("UserData", Context.MODE_PRIVATE));
        }
        return userData;
    }

    /**
     * The installation's random key that encrypts the stored passwords and pin; needs init.
     */
    public String getCryptoKey() {
        return getInstance().deviceIdentity.getKey();
    }

    /**
     * The shop id given to setShopInfo.
     */
    public synchronized String getShopId() {
        return loginIdentity;
    }

    public String getLogin() {
        return getUserData().getLogin();
    }

    public void setLogin(String login) {
        getUserData().setLogin(login);
    }

    /**
     * HMAC-SHA256 of the consumer login keyed with the shop secret, as hex; the server can
     * recompute it.
     */
    public String getLoginKey() {
        return new SignatureGenerator().sign(getLogin(), getLoginSecret());
    }

    public String getVirtualLogin() {
        return getUserData().getVirtualLogin();
    }

    public void setVirtualLogin(String login) {
        getUserData().setVirtualLogin(login);
    }

    public String getVirtualPassword() {
        return getUserData().getVirtualPassword();
    }

    public void setVirtualPassword(String password) {
        getUserData().setVirtualPassword(password);
    }

    public void setConsumerRegistered(boolean registered) {
        getUserData().setVirtualUserRegistered(registered);
    }

    /**
     * Stores the session credentials of a consumer login; needs init.
     */
    public void setSession(String user, String password) {
        authState.setSession(user, password);
    }

    public String getSessionUser() {
        // Empty before init; otherwise what the auth state holds, which clearSession sets to
        // empty.
        return authState == null ? "" : authState.getUser();
    }

    public String getSessionPassword() {
        return authState == null ? "" : authState.getPassword();
    }

    /**
     * New consumers are registered with the shop's credentials.
     */
    public synchronized String getRegistrationUser() {
        return loginIdentity;
    }

    public synchronized String getRegistrationPassword() {
        return loginSecret;
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    public synchronized ConsumerConfig getConsumerConfig() {
        if (consumerConfig == null) {
            consumerConfig = new ConsumerConfig();
        }
        return consumerConfig;
    }

    /**
     * A stored login that is empty counts as no stored consumer.
     */
    public boolean hasStoredConsumer() {
        return getUserData().hasLogin() && !getLogin().isEmpty();
    }

    /**
     * Sends "consumerget" to the "login" service with the login and password as credentials and
     * the extra entries, if any. The reply's session credentials are kept, and the consumer counts
     * as logged in when it succeeded.
     */
    public void loginConsumer(final ConsumerCallback callback, String login, String password, HashMap extra) {
        // The logged-in flag is updated before the caller's callback, so inside it isLoggedIn
        // already matches the result.
        ApiRequestHandler handler = new ApiRequestHandler(result -> {
            getConsumerConfig().setLoggedIn(result.isSuccess());
            callback.onResult(result);
        }, true);
        ApiRequest request = new ApiRequest("consumerget", new RequestParams(), new ResponseParser(), "force_skip_cache", null);
        request.setService("login");
        request.setAuthUser(login);
        request.setAuthPassword(password);
        // Here login_identity is the consumer login itself, whereas sendConsumerRequest sends the
        // settings store's login identity.
        request.addParam("login_identity", login);
        request.addParams(extra);
        handler.addRequest(request);
        handler.start(getContext());
    }

    public void loadConfiguration(ConsumerCallback callback, HashMap content, String cacheMode, boolean viaLogin) {
        settingsStore.loadConfiguration(callback, content, cacheMode, viaLogin);
    }

    // ---- Client facade members used by the screens ----

    private final ArrayList<ErrorCallback> paymentCallbacks = new ArrayList<>();
    /**
     * Only set by setPermissionCallback.
     */
    private RequestCallback permissionCallback;
    /**
     * The pin typed last, kept in memory and never null; setPinCreated(true) saves it when
     * non-empty.
     */
    private String pin = "";
    /**
     * Written together with the user data value in setEmailUpdated.
     */
    private boolean emailUpdated;
    /**
     * Inverted by isUnregisteredUseAllowed; false until setRegistrationRequired changes it.
     */
    private boolean registrationRequired;
    private boolean unregisteredMode;

    /**
     * Sends one consumer service request: controller with params to apiUrl/service, authenticated
     * with the session credentials, or with the shop credentials for "register". A reply with a
     * consumer record updates the stored consumer. The callback gets the result on the main thread.
     */
    public void sendConsumerRequest(String controller, String service, HashMap params, String cacheMode,
                                    boolean jsonData, final ConsumerCallback callback) {
        // The stored consumer is updated before the callback runs, so the callback reads the new
        // values; only a successful reply with a "consumer" key does this.
        ApiRequestHandler handler = new ApiRequestHandler(result -> {
            if (result.isSuccess() && result.getJson() != null && result.getJson().has("consumer")) {
                settingsStore.getConsumer().updateFromJson(result.getJson());
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }, true);
        // With jsonData the parser returns the raw reply object instead of ResponseParser's own
        // parsing.
        ResponseParser parser = jsonData ? new ResponseParser() {
            @Override
            public Object parse(JSONObject reply) {
                return reply;
            }
        } : new ResponseParser();
        ApiRequest request = new ApiRequest(controller, new RequestParams(), parser, cacheMode, null);
        if (service != null) {
            request.setService(service);
        }
        // Only the "register" service uses the shop credentials and sends no login_identity; every
        // other call, including a null service, uses the session credentials and the stored login
        // identity. Caller params are added last.
        if ("register".equals(service)) {
            request.setAuthUser(getRegistrationUser());
            request.setAuthPassword(getRegistrationPassword());
        } else {
            request.setAuthUser(getSessionUser());
            request.setAuthPassword(getSessionPassword());
            request.addParam("login_identity", settingsStore.getLoginIdentity());
        }
        if (params != null) {
            request.addParams(params);
        }
        handler.addRequest(request);
        handler.start(getContext());
    }

    /**
     * Passes every result to onComplete; a null callback drops it.
     */
    private static ConsumerCallback toConsumerCallback(final ErrorCallback callback) {
        return result -> {
            if (callback != null) {
                callback.onComplete(result);
            }
        };
    }

    /**
     * Splits results: success goes to onResult, failure to onError.
     */
    private static ConsumerCallback toConsumerCallback(final RequestCallback callback) {
        return result -> {
            if (callback == null) {
                return;
            }
            if (result.isSuccess()) {
                callback.onResult(result);
            } else {
                callback.onError(result);
            }
        };
    }

    /**
     * Success ends the action quietly (onCancel: nothing more to do); a failure goes to onError.
     */
    private static ConsumerCallback toConsumerCallback(final ActionCallback callback) {
        return result -> {
            if (callback == null) {
                return;
            }
            if (result.isSuccess()) {
                callback.onCancel();
            } else {
                callback.onError(result);
            }
        };
    }

    /**
     * Turns alternating keys and values into a map, dropping pairs whose value is null and
     * ignoring a trailing key without a value: ("id", "7", "type", null, "x") gives {id=7}. Keys
     * must be strings or the cast throws.
     */
    private static HashMap<String, Object> params(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    public Consumer getConsumer() {
        return settingsStore.getConsumer();
    }

    /**
     * The pin and login-attempt bookkeeping lives in the stored user data.
     */
    public UserData getPinManager() {
        return getUserData();
    }

    public UserData getSettingsManager() {
        return getUserData();
    }

    /**
     * These four getters all return the same TravelCardManager singleton.
     */
    public TravelCardManager getTravelCardManager() {
        return TravelCardManager.getInstance();
    }

    public TravelCardManager getTravelcardManager() {
        return TravelCardManager.getInstance();
    }

    public TravelCardManager getTravelcardService() {
        return TravelCardManager.getInstance();
    }

    public TravelCardManager getCardListService() {
        return TravelCardManager.getInstance();
    }

    public EventTracker getAnalytics() {
        return eventTracker;
    }

    /**
     * The facade itself answers isConnected and reconnect.
     */
    public PaymentManager getConnection() {
        return this;
    }

    // -- state

    public boolean isConnected() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return cm == null || (info != null && info.isConnected());
    }

    /**
     * Pings the base URL again and reloads the server info when it answers; the listener is told
     * when done.
     */
    public void reconnect(final ResultListener listener) {
        // The listener is called once per ping answer: after the info load, successful or not,
        // when the base URL answered, and at once when it did not.
        pingWithBaseUrl(reachable -> {
            if (reachable) {
                fetchInfoThen(listener::onComplete);
            } else {
                listener.onComplete();
            }
        });
    }

    public boolean isOfflineMode() {
        return !isOnline();
    }

    /**
     * Needs both init and a non-empty API URL, the same readiness that setSyncFlag checks.
     */
    public boolean isInitialized() {
        return initialized && apiUrl != null && !apiUrl.isEmpty();
    }

    public boolean isLoggedIn() {
        return getConsumerConfig().isLoggedIn();
    }

    /**
     * A logged-in consumer with session credentials from the server.
     */
    public boolean hasSession() {
        return isLoggedIn() && !getSessionUser().isEmpty();
    }

    /**
     * Whether a payment session (e.g. adding a payment method) is still running.
     */
    public boolean isSessionActive() {
        // False while there is no payment cache.
        return paymentCache != null && paymentCache.isSessionActive();
    }

    /**
     * The login of the consumer who logged in last, "" when none.
     */
    public String getLastUser() {
        return getLogin();
    }

    /**
     * The stored region code, "" when none is selected.
     */
    public String getRegionCode() {
        return getConsumerRegion();
    }

    /**
     * Loads the stored user data (pin and its fail count) ahead of a pin check.
     */
    public void prepare() {
        getUserData();
    }

    public void setLoggedIn(boolean loggedIn) {
        getConsumerConfig().setLoggedIn(loggedIn);
    }

    /**
     * Logged in, and the stored consumer has a non-empty id.
     */
    public boolean isConsumerReady() {
        return isLoggedIn() && !settingsStore.getConsumer().getConsumerId().isEmpty();
    }

    /**
     * Same answer as isRestrictedBackground.
     */
    public boolean isDataRestricted() {
        return isRestrictedBackground();
    }

    /**
     * A new list of string values from getSupportedLanguages, so callers may change it freely.
     */
    public ArrayList<String> getLanguages() {
        ArrayList<String> list = new ArrayList<>();
        for (Object language : getSupportedLanguages()) {
            list.add(String.valueOf(language));
        }
        return list;
    }

    /**
     * Re-resolves the language like getLanguage.
     */
    public String getLanguageCode() {
        return getLanguage();
    }

    public long getCurrentTime() {
        return ClockSource.getInstance().currentTimeMillis();
    }

    public String getSessionToken() {
        return getSessionId();
    }

    /**
     * The language the start flow hands VirtualConsumerManager.login for the anonymous consumer:
     * the app's language.
     */
    public String getUserId() {
        return getLanguage();
    }

    public String getCurrentUser() {
        return getLogin();
    }

    public String getLoginName() {
        return getLogin();
    }

    public String getUserEmail() {
        return settingsStore.getConsumer().getEmail();
    }

    public String getLastEmail() {
        return getUserData().getPreviousLogin();
    }

    public boolean hasConsumerEmail() {
        return !settingsStore.getConsumer().getEmail().isEmpty();
    }

    /**
     * The field and the user data are written together.
     */
    public void setEmailUpdated(boolean updated) {
        this.emailUpdated = updated;
        getUserData().setVirtualEmailAdded(updated);
    }

    public String getStoredPassword() {
        return getUserData().getCachedPassword();
    }

    public String getConsumerKey() {
        return settingsStore.getConsumer().getConsumerId();
    }

    public String getAccountId() {
        Account account = getDefaultAccount();
        return account != null ? account.getId() : "";
    }

    public String getConsumerRegion() {
        return getUserData().getRegion();
    }

    /**
     * Reads the same stored region as getConsumerRegion.
     */
    public String getShopRegion() {
        return getUserData().getRegion();
    }

    public String getAccountCountryId() {
        return settingsStore.getConsumer().getCountryCode();
    }

    /**
     * Both the region and its file name must be non-empty.
     */
    public boolean isRegionSelected() {
        return !getUserData().getRegion().isEmpty() && !getUserData().getRegionFilename().isEmpty();
    }

    public void setRegion(String region) {
        getUserData().setRegion(region);
    }

    public String getRegionFileName() {
        return getUserData().getRegionFilename();
    }

    public void setConfigFileName(String fileName) {
        getUserData().setRegionFilename(fileName);
    }

    /**
     * A region's shop: the api URL and the shop credentials; the base URL is the api URL.
     */
    public void setShopCredentials(String url, String shopId, String shopPassword) {
        // setShopInfo runs first and returns without change on any empty argument, while setApiUrl
        // still takes a non-empty url; on success both the base URL and the API URL point at url.
        setShopInfo(url, shopId, shopPassword);
        setApiUrl(url);
    }

    public void configureShop(String url, String shopId, String shopPassword) {
        setShopCredentials(url, shopId, shopPassword);
    }

    public String getServiceInfo() {
        return settingsStore.getServiceInfo();
    }

    public String getTargetUrl() {
        return settingsStore.getTargetUrl();
    }

    public String getPendingNotice() {
        // The stored notice is cleared right after it is read, so callers must keep the returned
        // value if they need it later.
        String notice = getUserData().getNotifyUser();
        getUserData().clearNotifyUser();
        return notice;
    }

    public String getDefaultWelcomeText() {
        return settingsStore.getDefaultWelcomeText();
    }

    /**
     * The stored pin failure count.
     */
    public int getRetryCount() {
        return getUserData().getPinFails();
    }

    // -- pin, fingerprint, terms

    public void setPin(String pin) {
        // Null is stored as empty so the isEmpty check in setPinCreated never sees null.
        this.pin = pin != null ? pin : "";
    }

    /**
     * Saves the pin typed last with setPin, and marks it created.
     */
    public void setPinCreated(boolean created) {
        // Example: setPin("1234") then setPinCreated(true) saves 1234 and sets the flag; with an
        // empty pin only the flag is set. setPinEnabled(false) and setPinChanged(false) come here
        // too and clear the flag without touching the saved pin.
        if (created && !pin.isEmpty()) {
            getUserData().savePin(pin);
        }
        getUserData().setPinCreated(created);
    }

    public void setPinEnabled(boolean enabled) {
        setPinCreated(enabled);
    }

    public void setPinChanged(boolean changed) {
        setPinCreated(changed);
    }

    public boolean isPinLockEnabled() {
        return getUserData().hasPinCreated();
    }

    /**
     * Checks the pin against the stored one; returns what UserData.checkPin returns.
     */
    public int checkAppPin(String pin) {
        return getUserData().checkPin(pin);
    }

    public boolean hasFingerprintSetting() {
        return getUserData().hasFingerprintSensor();
    }

    public int getFingerprintSetting() {
        return getUserData().getFingerprintSensor();
    }

    public void setFingerprintSetting(int value) {
        getUserData().setFingerprintSensor(value);
    }

    public boolean isTermsEnabled() {
        return settingsStore.isRegistrationActive();
    }

    public boolean isTermsAccepted() {
        // Accepted means the key exists in the preferences, whatever value it holds.
        return settingsStore.getPreferences().contains("terms_accepted");
    }

    public boolean isAutoRefreshEnabled() {
        return settingsStore.isAutoSyncEnabled();
    }

    public boolean isUnregisteredUseAllowed() {
        return !registrationRequired;
    }

    public void setRegistrationRequired(boolean required) {
        this.registrationRequired = required;
    }

    public void setRegistrationSkipped(boolean skipped) {
        settingsStore.setRegistrationSkipped(skipped);
    }

    public void setUnregisteredMode(boolean unregistered) {
        this.unregisteredMode = unregistered;
    }

    public void loadUserSettings() {
        settingsStore.loadUser();
    }

    // -- accounts

    public Account getDefaultAccount() {
        return settingsStore.getDefaultAccount();
    }

    /**
     * Same account as getDefaultAccount.
     */
    public Account getSelectedAccount() {
        return settingsStore.getDefaultAccount();
    }

    /**
     * "consumeraccountdefault": makes the account the consumer's default.
     */
    public void setDefaultAccount(ErrorCallback callback, Account account, String cacheMode) {
        // A null account throws on getId before anything is sent.
        sendConsumerRequest("consumeraccountdefault", null, params("id", account.getId()), cacheMode, false,
                toConsumerCallback(callback));
    }

    /**
     * "consumeraccountsign": starts the signing of the account.
     */
    public void signAccount(RequestCallback callback, Account account, String cacheMode) {
        // The account type is sent too; a null type is left out by params.
        sendConsumerRequest("consumeraccountsign", null, params("id", account.getId(), "type", account.getType()),
                cacheMode, false, toConsumerCallback(callback));
    }

    /**
     * "consumeraccountremove": removes the account.
     */
    public void removeAccount(ErrorCallback callback, Account account, String cacheMode) {
        sendConsumerRequest("consumeraccountremove", null, params("id", account.getId()), cacheMode, false,
                toConsumerCallback(callback));
    }

    /**
     * Always bypasses the cache with "force_skip_cache"; loadAccount below takes the mode from the
     * caller.
     */
    public void loadAccounts(ActionCallback callback) {
        loadConfiguration(toConsumerCallback(callback), new HashMap(), "force_skip_cache", false);
    }

    public void loadAccount(ErrorCallback callback, String cacheMode) {
        loadConfiguration(toConsumerCallback(callback), new HashMap(), cacheMode, false);
    }

    // -- login and session

    /**
     * Logs in with the login and password; when the login is empty (auto-login), with the stored
     * login and password, or the stored virtual credentials when no login is stored. On success
     * the login and password are stored.
     */
    public void login(final ErrorCallback callback, String login, String password, HashMap options) {
        // Worked case: an empty login with a stored consumer uses the stored login and cached
        // password; without one it uses the virtual login and the virtual real password. A
        // successful login then stores that pair as the regular login and password, so a virtual
        // pair becomes the stored one.
        boolean auto = login == null || login.isEmpty();
        final String user = auto ? (hasStoredConsumer() ? getLogin() : getVirtualLogin()) : login;
        final String secret = auto ? (hasStoredConsumer() ? getStoredPassword() : getUserData().getVirtualRealPassword())
                : password;
        loginConsumer(result -> {
            if (result.isSuccess()) {
                storeCredentials(user, secret);
            }
            // The callback is called for failures too and must not be null.
            callback.onComplete(result);
        }, user, secret, options);
    }

    /**
     * Stores the login and password that the auto-login of the next start logs in with.
     */
    public void storeCredentials(String login, String password) {
        setLogin(login);
        getUserData().setPassword(password);
    }

    /**
     * Reloads the consumer through the "login" service with the session credentials.
     */
    public void login(RequestCallback callback, HashMap content, String cacheMode, boolean viaLogin) {
        loadConfiguration(toConsumerCallback(callback), content, cacheMode, true);
    }

    public void requestConsumer(RequestCallback callback, HashMap content, String cacheMode, boolean viaLogin) {
        loadConfiguration(toConsumerCallback(callback), content, cacheMode, viaLogin);
    }

    public void consumerGet(RequestCallback callback, HashMap content, String cacheMode, boolean viaLogin) {
        loadConfiguration(toConsumerCallback(callback), content, cacheMode, viaLogin);
    }

    /**
     * Logs in again with the stored login and password.
     */
    public void refreshLogin(ActionCallback callback) {
        // Uses only the stored login and password, never the virtual ones, and sends no extra
        // entries.
        loginConsumer(toConsumerCallback(callback), getLogin(), getStoredPassword(), null);
    }

    /**
     * Connects to the backend (server and shop info) before a registration; success ends the
     * action quietly (onCancel), a failure goes to onError.
     */
    public void startLogin(ActionCallback callback) {
        // The server info is loaded with no cache mode, and the adapter returns true as its
        // onComplete answer.
        fetchServerInfo(result -> {
            toConsumerCallback(callback).onResult(result);
            return true;
        }, null);
    }

    /**
     * Clears the logged-in flag and the session first, then resets the stored consumer from an
     * empty JSON object; the stored login, password and pin stay.
     */
    public void logout() {
        setLoggedIn(false);
        clearSession();
        settingsStore.getConsumer().updateFromJson(new JSONObject());
    }

    public void clearSession() {
        // Before init there is no auth state and nothing to clear.
        if (authState != null) {
            authState.setSession("", "");
        }
    }

    /**
     * Drops the virtual login and password; the regular stored login stays.
     */
    public void clearVirtualSession() {
        getUserData().clearVirtualLogin();
        getUserData().clearVirtualPassword();
    }

    /**
     * The listener is told at once, with no network call.
     */
    public void resetSession(ResultListener listener) {
        clearSession();
        listener.onComplete();
    }

    /**
     * Clears the virtual credentials and the session, then tells the listener at once.
     */
    public void resetVirtualSession(ResultListener listener) {
        clearVirtualSession();
        clearSession();
        listener.onComplete();
    }

    /**
     * Marks the consumer unregistered and drops the virtual credentials but keeps the session.
     */
    public void cancelRegistration(ResultListener listener) {
        setConsumerRegistered(false);
        clearVirtualSession();
        listener.onComplete();
    }

    /**
     * Drops the cached answers and reloads the server info; the listener is told when done.
     */
    public void clearCache(ResultListener listener) {
        // After the clear hasInfoSafe is false until the reload that reconnect starts has
        // finished, and if the ping finds no answer the info stays missing.
        ResponseCache.clear();
        reconnect(listener);
    }

    public void reload(ResultListener listener) {
        // The listener is told whatever the outcome of the load.
        loadConfiguration(result -> listener.onComplete(), new HashMap(), "force_skip_cache", false);
    }

    public void reload(ErrorCallback callback, String cacheMode) {
        loadConfiguration(toConsumerCallback(callback), new HashMap(), cacheMode, false);
    }

    /**
     * Runs the action once the server info is loaded, or its loading failed; at once if it is
     * loaded or there is no API URL to load it from.
     */
    public void runWhenReady(Runnable action) {
        if (!isInitialized() || hasInfoSafe()) {
            action.run();
            return;
        }
        fetchInfoThen(action);
    }

    /** Loads the server info, then runs the action whether or not the load worked. */
    private void fetchInfoThen(Runnable action) {
        fetchInfoDefault(new ResultHandler() {
            @Override
            public void onSuccess(ServerResponse response) {
                action.run();
            }

            @Override
            public void onError(ServerResponse error) {
                action.run();
            }
        });
    }

    /**
     * Loads the server and shop info; the callback gets a result with status 1 on success, else
     * one with the same code.
     */
    public void fetchServerInfo(final ErrorCallback callback, String cacheMode) {
        loadServerInfo(new ResultHandler() {
            @Override
            public void onSuccess(ServerResponse response) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("status", 1);
                } catch (org.json.JSONException e) {
                    // a number value is always accepted
                }
                callback.onComplete(new PurchaseResult("serverinfo", null, reply));
            }

            @Override
            public void onError(ServerResponse error) {
                // The error's controller, code and message are carried over unchanged.
                callback.onComplete(new PurchaseResult(error.getController(), error.getCode(), error.getMessage()));
            }
        }, cacheMode);
    }

    /**
     * Same as fetchServerInfo with no cache mode.
     */
    public void initialize(ErrorCallback callback) {
        fetchServerInfo(callback, null);
    }

    // -- consumer requests

    /**
     * "consumerpassword": changes the password; the new one is stored on success.
     */
    public void changePassword(final ErrorCallback callback, String oldPassword, final String newPassword, String cacheMode) {
        sendConsumerRequest("consumerpassword", null,
                params("old_password", oldPassword, "new_password", newPassword), cacheMode, false, result -> {
                    // The new password is stored and the lost-password flag cleared before the
                    // callback, so the callback already sees them.
                    if (result.isSuccess()) {
                        getUserData().setPassword(newPassword);
                        getUserData().setLostPasswordUsed(false);
                    }
                    callback.onComplete(result);
                });
    }

    /**
     * "consumerlostpassword": asks a new password for the e-mail address.
     */
    public void resetPassword(ErrorCallback callback, String email, String cacheMode) {
        sendConsumerRequest("consumerlostpassword", null, params("email", email), cacheMode, false, result -> {
            // Marks that a lost-password request went out; a later successful changePassword
            // clears the mark.
            if (result.isSuccess()) {
                getUserData().setLostPasswordUsed(true);
            }
            callback.onComplete(result);
        });
    }

    /**
     * "consumerverify": the SMS activation code.
     */
    public void verifySmsCode(ErrorCallback callback, String code) {
        // Always bypasses the cache with "force_skip_cache".
        sendConsumerRequest("consumerverify", null, params("code", code), "force_skip_cache", false,
                toConsumerCallback(callback));
    }

    /**
     * "consumerdispute": sends customer feedback.
     */
    public void sendFeedback(ErrorCallback callback, String disputeId, String text, String category, String cacheMode) {
        // A null or empty dispute id becomes null and params drops it, so no id is sent; unlike
        // startDispute this goes through the consumer request path and gets the raw JSON reply.
        sendConsumerRequest("consumerdispute", null, params("id", disputeId == null || disputeId.isEmpty() ? null : disputeId,
                "text", text, "category", category), cacheMode, true, toConsumerCallback(callback));
    }

    /**
     * "consumergetfile": a file by name (e.g. "IQ_BILLING.license.html"); the data is the list of
     * ConsumerFile of the reply.
     */
    public void fetchLicense(RequestCallback callback, String fileName, String cacheMode) {
        sendConsumerRequest("consumergetfile", null, params("name", fileName), cacheMode, true,
                withFiles(toConsumerCallback(callback)));
    }

    /**
     * A successful "consumergetfile" result's data becomes its list of ConsumerFile.
     */
    private static ConsumerCallback withFiles(final ConsumerCallback callback) {
        // A failed result is passed on untouched, with no file list.
        return result -> {
            if (result.isSuccess()) {
                result.setData(ConsumerFile.listFrom(result.getJson()));
            }
            callback.onResult(result);
        };
    }

    /**
     * Same request as fetchLicense.
     */
    public void fetchUrl(RequestCallback callback, String fileName, String cacheMode) {
        fetchLicense(callback, fileName, cacheMode);
    }

    /**
     * "consumergetfile" by file id; the data is the list of ConsumerFile of the reply.
     */
    public void getConsumerFile(RequestCallback callback, String fileId, String cacheMode) {
        sendConsumerRequest("consumergetfile", null, params("id", fileId), cacheMode, true,
                withFiles(toConsumerCallback(callback)));
    }

    /**
     * "consumergetfile" for several file ids at once (merchant logos): `id` is the list, and the
     * data is the reply's "files" as ConsumerFile, in the order of the ids.
     */
    public void getConsumerFiles(RequestCallback callback, List ids, String cacheMode) {
        // The id list goes in as one value under "id".
        sendConsumerRequest("consumergetfile", null, params("id", ids), cacheMode, true,
                withFiles(toConsumerCallback(callback)));
    }

    /**
     * "query": the billing activation state of the query code.
     */
    public void queryBillingActivation(ErrorCallback callback, String queryCode, String cacheMode) {
        // Sent with jsonData, so the result carries the raw reply.
        sendConsumerRequest("query", null, params("query", queryCode), cacheMode, true, toConsumerCallback(callback));
    }

    /**
     * "consumershopproduct": one product by id; the data is the reply's products as a
     * ProductSelectionList.
     */
    public void fetchProduct(String productId, ErrorCallback callback) {
        // The product list is parsed into the result before the caller's callback sees it; a
        // failure arrives without data.
        sendConsumerRequest("consumershopproduct", null, params("id", productId), "force_skip_cache", true,
                result -> {
                    if (result.isSuccess()) {
                        result.setData(ProductSelectionList.fromReply(result.getJson()));
                    }
                    toConsumerCallback(callback).onResult(result);
                });
    }

    /**
     * "consumershopproduct" for several products.
     */
    public void fetchProducts(String cacheMode, List products, ErrorCallback callback) {
        // Unlike fetchProduct the ids go under "ids" as a JSON array, and the reply data is left
        // unparsed.
        sendConsumerRequest("consumershopproduct", null, params("ids", new JSONArray(products)), cacheMode, true,
                toConsumerCallback(callback));
    }

    /**
     * "query" for a product: the caller's parameters plus product id and message.
     */
    public void queryProduct(HashMap parameters, String productId, String message, ErrorCallback callback) {
        // The caller's parameters are merged after id and message, so they override those two; a
        // null productId or message is left out by params.
        HashMap<String, Object> p = params("id", productId, "message", message);
        if (parameters != null) {
            p.putAll(parameters);
        }
        sendConsumerRequest("query", null, p, "force_skip_cache", true, toConsumerCallback(callback));
    }

    /**
     * "consumertransaction": the consumer's tickets; the data is a ProductQuery. The payment
     * callbacks added with addPaymentCallback are told too.
     */
    public void requestProducts(final ErrorCallback callback, String cacheMode) {
        settingsStore.requestTransactions(result -> {
            // Notifies a copy of the callback list, so a listener may register another during
            // notification without disturbing the loop. The lambda returns true when no callback
            // was given, else the callback's own answer.
            for (ErrorCallback c : new ArrayList<>(paymentCallbacks)) {
                c.onComplete(result);
            }
            return callback == null || callback.onComplete(result);
        }, null, cacheMode);
    }

    public void loadProducts(final ActionCallback callback) {
        // Always bypasses the cache; the result reaches the action callback through
        // toConsumerCallback, and true is returned to the store.
        requestProducts(result -> {
            toConsumerCallback(callback).onResult(result);
            return true;
        }, "force_skip_cache");
    }

    public void addPaymentCallback(ErrorCallback callback) {
        // A callback already registered, by equals, is not added a second time.
        if (!paymentCallbacks.contains(callback)) {
            paymentCallbacks.add(callback);
        }
    }

    /**
     * "consumerstamp": an action (e.g. "start") on a ticket, with extra entries.
     */
    public void sendRequest(RequestCallback callback, String id, String stamper, String action, String reference,
                            HashMap extra) {
        // A null reference is replaced by ApiRequest.getReferenceCode(), and a null stamper is
        // dropped by params. Extra entries are merged last and override the ones above.
        HashMap<String, Object> p = params("id", id, "stamper", stamper, "action", action,
                "reference", reference != null ? reference : ApiRequest.getReferenceCode());
        if (extra != null) {
            p.putAll(extra);
        }
        sendConsumerRequest("consumerstamp", null, p, "force_skip_cache", true, toConsumerCallback(callback));
    }

    /**
     * "consumerstamp" with the value read from a validator code as the stamper.
     */
    public void validateTicket(RequestCallback callback, String id, String value, String action, String reference,
                               HashMap extra) {
        // Same request as sendRequest, with the validator value as stamper.
        sendRequest(callback, id, value, action, reference, extra);
    }

    public void setPermissionCallback(RequestCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * MainActivity is told of the payment and permission results from now on.
     */
    public void registerCallbacks(Object owner) {
        // Owners that are not an ErrorCallback are ignored.
        if (owner instanceof ErrorCallback) {
            addPaymentCallback((ErrorCallback) owner);
        }
    }
}
