/*
 * Holds the startup flow's state as lazily created LiveData and turns asynchronous payment-manager
 * results into navigation codes and start steps that observing fragments react to. The constructor
 * connects a ChoiceHandler to an AppStartListener, so consent choices update the start step. It
 * also picks the consumer type from whether registration is active. Logins started by tryAutoLogin
 * come back through responseCallback to onLoginResult. Successes go through routeResponse and
 * everything else goes to handleLoginResponse, where status and error code choose the next
 * navigation value. loadState keeps logins from overlapping, and the public result handlers each
 * clear lastErrorMessage before refilling it from the result.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.support.v4.media.session.AppHelpers;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import api.PaymentManager;
import api.error.ErrorMapper;
import api.model.LoanStore;
import api.model.PurchaseResult;
import api.mode.ModeStore;
import payment.sdk.core.model.ConsumerInfo;
import api.purchase.ErrorCallback;
import api.purchase.VirtualConsumerManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.utils.ChoiceHandler;
import net.valdeza.turunjoukkoliikenne.utils.PinLockManager;

public class AppStartViewModel extends ViewModel {

    /**
     * Only stored and returned through setLoading and isLoading; no logic in this class reads it.
     */
    private boolean loading;

    /**
     * Set only when tryAutoLogin defers an allowed auto-login because PIN lock is on and no
     * virtual consumer is used; cleared at the start of tryAutoLogin and by requestServerInfo.
     */
    private boolean autoLoginPending = false;

    /**
     * Seeded with 0 on first access and set to 3 by the constructor; consent sets 1 or 2, error
     * code 1 and refused server-info continuation set 1, and a session reset after error 8193 or 5
     * sets -1.
     */
    private MutableLiveData<Integer> startStep;

    private MutableLiveData<PurchaseResult> lastResponse;

    /**
     * Integer command observed by the UI. Created in the constructor with value 0, so the field is
     * non-null by the time any other method runs.
     */
    private MutableLiveData<Integer> navigation;

    private MutableLiveData<Boolean> fallbackStep;

    /**
     * Always 0 or 1 here: 0 when registration is active and 1 otherwise, with TermsOfUseFragment
     * overwriting it on its button clicks.
     */
    private MutableLiveData<Integer> consumerType;

    private MutableLiveData<String> userId;

    private MutableLiveData<PurchaseResult> lastRequest;

    private MutableLiveData<String> userPin;

    private MutableLiveData<Boolean> verificationRequired;

    private MutableLiveData<Boolean> appStep;

    private MutableLiveData<String> telephoneNumber;

    private MutableLiveData<Boolean> smsVerifyFlag;

    private MutableLiveData<ArrayList<String>> loginStatus;

    private MutableLiveData<Boolean> virtualFlag;

    private MutableLiveData<Boolean> autoLogin;

    private MutableLiveData<Integer> pendingEvent;

    /**
     * Created in the constructor, stopped by stopSession and released in onCleared.
     */
    private ChoiceHandler sessionManager = null;

    private MutableLiveData<Boolean> registrationStep;

    private MutableLiveData<ArrayList<String>> fragmentList;

    private MutableLiveData<String[]> locationInfo;

    private MutableLiveData<Boolean> consentGiven;

    private MutableLiveData<String> fragmentTag;

    /**
     * 1 while a login request from tryAutoLogin is outstanding, 0 otherwise; handleLoginResponse
     * and the success path of onLoginResult reset it.
     */
    private int loadState;

    private boolean helpVisible = false;

    /**
     * Empty string means no error to show; read by the UI through getLastErrorMessage.
     */
    private String lastErrorMessage = "";

    /**
     * Copied into lastErrorMessage when a login fails with error code 8193 or 5.
     */
    private String retryMessage = "";

    private String welcomeText = "";

    /**
     * Holds the user id of the last login that failed with error 8193 or 5; cleared when a login
     * returns status 1 or 16.
     */
    private String lastCode = "";

    private String currentFragment;

    /**
     * "noneFragment" marks that no name is set; hasFragmentTag compares against it, and
     * TermsOfUseFragment also checks for "consuLogin" and "virtuLogin".
     */
    private String fragmentName = "noneFragment";

    /**
     * Clears the error, posts navigation -1 and always returns true.
     */
    public boolean cancelStart() {
        lastErrorMessage = "";
        getNavigation().setValue(-1);
        return true;
    }

    /**
     * getStartStep seeds 0 and getConsumerType seeds 0 when first called, and both are overwritten
     * here. User id and PIN start as empty strings, so tryAutoLogin's emptiness checks see "" on a
     * fresh model.
     */
    public AppStartViewModel() {
        sessionManager = new ChoiceHandler();
        sessionManager.setListener(new AppStartListener(this));
        ModeStore.getInstance().init();
        autoLoginPending = false;
        getNavigation().setValue(0);
        // consumer type will determine what steps are enabled.
        if (PaymentManager.getInstance().getSettingsStore().isRegistrationActive()) {
            getConsumerType().setValue(0);
        } else {
            getConsumerType().setValue(1);
        }
        getStartStep().setValue(3);
        loadState = 0;
        currentFragment = "noneFragment";
        getUserId().setValue("");
        getUserPin().setValue("");
    }

    /**
     * Shared decision tree for login and consumer results. Status 1 and 16 take the success
     * branches, and any other status falls through to the error-code handling below. loadState is
     * reset first so that a later tryAutoLogin can start a new request. Example: status 5 with
     * error code 8194 posts navigation 3, while status 5 with error code 42 logs the code and
     * posts 17 and then 7.
     */
    private void handleLoginResponse(PurchaseResult pr) {
        loadState = 0;
        int status = pr.getStatus();
        if (status != 0) {
            if (status == 1) {
                // A status-1 result switches auto-login off, so the next tryAutoLogin no longer
                // takes the branch that logs in with the stored id and PIN.
                if (getAutoLogin().getValue() == Boolean.TRUE) {
                    getAutoLogin().setValue(Boolean.FALSE);
                }
                // check if flags were set (skipped registration)
                if (PaymentManager.getInstance().getSettingsStore().isRegistrationSkipped()) {
                    // reset skipped registration flag
                    PaymentManager.getInstance().setRegistrationSkipped(false);
                }
                // An "smsverify" flag on the stored consumer info takes precedence over the rest
                // of the status-1 handling and ends it with navigation 11.
                ConsumerInfo cr = PaymentManager.getInstance().getSettingsStore().getConsumerInfo();
                if (cr != null && cr.getFlags().contains("smsverify")) {
                    showSmsVerify(cr);
                    return;
                }
                // The settings-store flag is mirrored into LiveData before it is tested, so
                // observers see the current value even when the flow continues past it.
                boolean verificationNeeded = PaymentManager.getInstance().getSettingsStore().isVerificationRequired();
                getVerificationRequired().setValue(verificationNeeded);
                // sms verification needed
                if (getVerificationRequired().getValue() == Boolean.TRUE) {
                    getNavigation().setValue(15);
                    return;
                }
                // canProceed posts navigation 10 itself when it returns false, so the code below
                // runs after that navigation has been posted.
                if (canProceed()) {
                    // Virtual consumers leave with navigation -2 and all others leave with 16.
                    if (getVirtualFlag().getValue() == Boolean.TRUE) {
                        getNavigation().setValue(-2);
                    } else {
                        getNavigation().setValue(16);
                    }
                    return;
                }
                // Reached only after canProceed refused; with a non-empty user id and PIN the
                // unregistered mode is switched off.
                String uid = getUserId().getValue();
                String pin = getUserPin().getValue();
                if (uid != null && !uid.isEmpty() && pin != null && !pin.isEmpty()) {
                    PaymentManager.getInstance().setUnregisteredMode(false);
                }
                return;
            }
            // Status 16 repeats the smsverify and verification checks but skips the auto-login
            // reset and canProceed. It posts 11 for smsverify or 15 when verification is required,
            // and otherwise returns without posting anything.
            if (status == 16) {
                // check if flags were set (skipped registration)
                if (PaymentManager.getInstance().getSettingsStore().isRegistrationSkipped()) {
                    // reset skipped registration flag
                    PaymentManager.getInstance().setRegistrationSkipped(false);
                }
                getVerificationRequired().setValue(PaymentManager.getInstance().getSettingsStore().isVerificationRequired());
                ConsumerInfo info = PaymentManager.getInstance().getSettingsStore().getConsumerInfo();
                if (info != null && info.getFlags().contains("smsverify")) {
                    showSmsVerify(info);
                    return;
                }
                if (getVerificationRequired().getValue() != Boolean.TRUE) {
                    return;
                }
                getNavigation().setValue(15);
                return;
            }
        }
        // get single error string from payment manager
        if (ErrorMapper.fromResult(pr).getMessage() != null && !ErrorMapper.fromResult(pr).getMessage().isEmpty())
            this.lastErrorMessage = ErrorMapper.fromResult(pr).getMessage();
        // Error path: code 1 returns to start step 1 and code 8194 posts navigation 3; neither of
        // them touches the session.
        int code = pr.getErrorCode();
        if (code == 1) {
            getStartStep().setValue(1);
            return;
        }
        if (code == 8194) {
            getNavigation().setValue(3);
            return;
        }
        Log.e("AppStartViewModel", "error code : " + code);
        // Codes 8193 and 5 clear the virtual session if a virtual login exists and the regular
        // session otherwise. They then show the retry message, remember the failed user id in
        // lastCode and set start step -1.
        if (code == 8193 || code == 5) {
            if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                PaymentManager.getInstance().clearVirtualSession();
            } else {
                PaymentManager.getInstance().clearSession();
            }
            this.lastErrorMessage = retryMessage;
            lastCode = getUserId().getValue();
            getStartStep().setValue(-1);
        } else {
            // Any other code posts 17 and then 7; observers attached at that moment receive both
            // in order, and the value left stored is 7.
            getNavigation().setValue(17);
            getNavigation().setValue(7);
        }
    }

    /**
     * Handle login response.
     */
    public boolean onLoginResult(PurchaseResult pr) {
        // Also used as responseCallback, so every login request issued by tryAutoLogin ends here.
        lastErrorMessage = "";
        int status = pr.getStatus();
        // The PIN-lock timestamp is reset for every login result, whether it succeeded or failed.
        PinLockManager.getInstance().resetTimeStamp();
        // publish to registration view
        getLastRequest().setValue(pr);
        // Status 1 or 16 clears lastCode and loadState and goes through routeResponse. That sends
        // the result to handleLoginResponse only when registration is inactive and otherwise posts
        // navigation 8. Example: status 16 with registration active posts 8 and skips the
        // verification checks.
        if (status == 1 || status == 16) {
            lastCode = "";
            loadState = 0;
            routeResponse(pr);
        } else {
            handleLoginResponse(pr);
        }
        return true;
    }

    /**
     * Handle server information response for the welcome page.
     */
    public boolean onServerInfoResponse(PurchaseResult pr) {
        // Callback target of requestServerInfo; it returns false on every path.
        lastErrorMessage = "";
        // A null result, or one with error code 1, skips this block and ends at start step 1 at
        // the bottom.
        if (pr != null && pr.getErrorCode() != 1) {
            int status = pr.getStatus();
            if (status == 1) { // show welcome info
                String wt = PaymentManager.getInstance().getSettingsStore().getWelcomeText();
                // An empty welcome text from the settings store is replaced by the manager's
                // default before navigation 5 is posted.
                welcomeText = wt.isEmpty() ? PaymentManager.getInstance().getDefaultWelcomeText() : wt;
                getNavigation().setValue(5);
            } else {
                Log.e("AppStartViewModel", "Failed to get server info for welcome page.");
                // get single error string from payment manager
                if (ErrorMapper.fromResult(pr).getMessage() != null && !ErrorMapper.fromResult(pr).getMessage().isEmpty())
                    lastErrorMessage = ErrorMapper.fromResult(pr).getMessage();
                // Any one of four conditions sends the flow back to start step 1: no region
                // selected, auto-login not allowed, an existing virtual login, or no saved
                // credentials. Only when none applies does it go on to canProceed and navigation
                // 16.
                if (!PaymentManager.getInstance().isRegionSelected() ||
                        !PaymentManager.getInstance().getSettingsStore().isAutoLoginAllowed() ||
                        VirtualConsumerManager.getInstance().hasVirtualLogin() ||
                        !PaymentManager.getInstance().getSettingsStore().hasSavedCredentials()) {
                    getStartStep().setValue(1);
                    return false;
                }
                // A refusal here has already posted navigation 10 inside canProceed.
                if (!canProceed())
                    return false;
                getNavigation().setValue(16);
            }
            return false;
        }
        getStartStep().setValue(1);
        return false;
    }

    public boolean onRequestResult(PurchaseResult result) {
        lastErrorMessage = "";
        // The mapped error message is taken only for failed results and only when it is non-empty;
        // every result, success or not, is then published through lastResponse.
        if (!result.isSuccess() && ErrorMapper.fromResult(result).getMessage() != null
                && !ErrorMapper.fromResult(result).getMessage().isEmpty()) {
            // get single error string from payment manager
            lastErrorMessage = ErrorMapper.fromResult(result).getMessage();
        }
        getLastResponse().setValue(result);
        return true;
    }

    MutableLiveData<String> getFragmentTag() {
        if (this.fragmentTag == null)
            fragmentTag = new MutableLiveData<>();
        return fragmentTag;
    }

    /**
     * Publishes the fragment name as tag when one is set.
     */
    boolean hasFragmentTag() {
        String name = this.getFragmentName();
        // Only a name other than the "noneFragment" default is pushed into fragmentTag and makes
        // this return true.
        if (!name.equals("noneFragment")) {
            this.getFragmentTag().setValue(name);
            return true;
        }
        return false;
    }

    /**
     * Try to login using current consumer id.
     */
    synchronized void tryAutoLogin() {
        // Together with synchronized, loadState 1 keeps a second call from issuing another login
        // until the result comes back through onLoginResult.
        if (loadState == 1) { // we are already performing login
            return;
        }
        if (!PaymentManager.getInstance().isRegionSelected()) { // valid region has not been selected
            loadState = 0;
            getNavigation().setValue(3);
            return;
        }
        // loadState is set before branching; every branch that does not send a request resets it
        // to 0 before posting nextStep.
        loadState = 1;
        String consumerId = getUserId().getValue();
        String consumerPin = getUserPin().getValue();
        HashMap<String, String> options = null;
        autoLoginPending = false;
        boolean useVirtual = getVirtualFlag().getValue() == Boolean.TRUE;
        boolean autoLoginAllowed = PaymentManager.getInstance().getSettingsStore().isAutoLoginAllowed();
        boolean hasActiveLogin = VirtualConsumerManager.getInstance().hasVirtualLogin();
        int nextStep;
        // Explicit auto-login uses the stored id and PIN, and adds request options only for
        // virtual consumers; a missing or empty credential falls back to navigation 7.
        if (getAutoLogin().getValue() == Boolean.TRUE) {
            if (consumerId != null && consumerPin != null && !consumerId.isEmpty() && !consumerPin.isEmpty()) {
                if (useVirtual)
                    options = AppHelpers.newRequestOptions("login", "Login after otp fail");
                PaymentManager.getInstance().login(this.responseCallback, consumerId, consumerPin, options);
                return;
            }
            loadState = 0;
            nextStep = 7;
        } else if (!hasActiveLogin) {
            if (autoLoginAllowed) {
                if (useVirtual || !PaymentManager.getInstance().isPinLockEnabled()) {
                    options = AppHelpers.newRequestOptions("login", "Auto-login");
                    PaymentManager.getInstance().login(this.responseCallback, "", "", options);
                    return;
                }
                autoLoginPending = true;
                loadState = 0;
                nextStep = 16;
            } else {
                loadState = 0;
                nextStep = 7;
            }
        } else {
            loadState = 0;
            if (useVirtual) {
                nextStep = 14;
            } else {
                nextStep = 7;
            }
        }
        getNavigation().setValue(nextStep);
    }

    /**
     * Publishes the stored consumer's flag list through fragmentList, then posts navigation 11.
     */
    private void showSmsVerify(ConsumerInfo cr) {
        ArrayList<String> cd = PaymentManager.getInstance().getSettingsStore().getConsumerInfo().getFlags();
        getFragmentList().setValue(cd);
        getNavigation().setValue(11);
    }

    private void routeResponse(PurchaseResult result) {
        if (!PaymentManager.getInstance().getSettingsStore().isRegistrationActive())
            handleLoginResponse(result);
        else
            getNavigation().setValue(8);
    }

    /**
     * Each LiveData getter creates its holder on first use, so callers never get a null holder; a
     * holder has no value until one is set, unless its getter seeds it.
     */
    MutableLiveData<Integer> getPendingEvent() {
        if (pendingEvent == null)
            pendingEvent = new MutableLiveData<>();
        return pendingEvent;
    }

    MutableLiveData<Boolean> getVerificationRequired() {
        if (this.verificationRequired == null)
            this.verificationRequired = new MutableLiveData<>();
        return verificationRequired;
    }

    MutableLiveData<Boolean> getAutoLogin() {
        if (this.autoLogin == null) {
            autoLogin = new MutableLiveData<>();
        }
        return autoLogin;
    }

    MutableLiveData<ArrayList<String>> getLoginStatus() {
        if (this.loginStatus == null)
            this.loginStatus = new MutableLiveData<>();
        return loginStatus;
    }

    MutableLiveData<Boolean> getVirtualFlag() {
        if (this.virtualFlag == null)
            this.virtualFlag = new MutableLiveData<>();
        return virtualFlag;
    }


    MutableLiveData<ArrayList<String>> getFragmentList() {
        if (this.fragmentList == null)
            fragmentList = new MutableLiveData<>();
        return fragmentList;
    }

    MutableLiveData<Boolean> getRegistrationStep() {
        if (registrationStep == null)
            registrationStep = new MutableLiveData<>();
        return registrationStep;
    }


    MutableLiveData<PurchaseResult> getLastRequest() {
        if (this.lastRequest == null)
            lastRequest = new MutableLiveData<>();
        return lastRequest;
    }

    MutableLiveData<String[]> getLocationInfo() {
        if (locationInfo == null) {
            locationInfo = new MutableLiveData<>();
        }
        return locationInfo;
    }

    void setCurrentFragment(String name) {
        this.currentFragment = name;
    }

    void setRetryMessage(String msg) {
        retryMessage = msg;
    }

    void setLoading(boolean val) {
        loading = val;
    }

    /**
     * Sends a consumer update only for a non-null, non-empty number that differs from the current
     * telephoneNumber value. Example: if telephoneNumber already holds the same string, no request
     * is made.
     */
    void checkTelephone(String phone) {
        if (phone == null) {
            return;
        }
        if (phone.isEmpty()) {
            return;
        }
        if (phone.equals(getTelephoneNumber().getValue())) {
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("consumer_str_telephone", phone);
        // On status 1 the callback publishes the returned telephone number and whether its flags
        // contain "smsverify". Otherwise it stores the error message when one is present. It
        // always returns false.
        PaymentManager.getInstance().getSettingsStore().updateConsumer(new ErrorCallback() {
            @Override
            public boolean onComplete(PurchaseResult pr) {
                lastErrorMessage = "";
                if (pr.getStatus() == 1) {
                    LoanStore info = pr.getData();
                    String phone = info.getTelephone();
                    getTelephoneNumber().setValue(phone);
                    boolean verify = info.getFlags().contains("smsverify");
                    getSmsVerifyFlag().setValue(verify);
                } else if (pr.getError().getMessage() != null && !pr.getError().getMessage().isEmpty()) { // show error message
                    lastErrorMessage = pr.getError().getMessage();
                }
                return false;
            }
        }, parameters, null);
    }

    void setLastCode(String code) {
        this.lastCode = code;
    }

    void setFragmentName(String name) {
        this.fragmentName = name;
    }

    void setHelpVisible(boolean hv) {
        helpVisible = hv;
    }

    MutableLiveData<Boolean> getSmsVerifyFlag() {
        if (this.smsVerifyFlag == null) {
            this.smsVerifyFlag = new MutableLiveData<>();
        }
        return smsVerifyFlag;
    }

    MutableLiveData<PurchaseResult> getLastResponse() {
        if (lastResponse == null) {
            lastResponse = new MutableLiveData<>();
        }
        return lastResponse;
    }

    /**
     * Clears the deferred auto-login flag before fetching; the answer arrives in
     * onServerInfoResponse.
     */
    void requestServerInfo() {
        autoLoginPending = false;
        PaymentManager.getInstance().fetchServerInfo(this::onServerInfoResponse, null);
    }

    MutableLiveData<Integer> getConsumerType() {
        if (this.consumerType == null) {
            consumerType = new MutableLiveData<>();
            // Seeded with 0 so the consumer type is never null once the holder exists.
            this.consumerType.setValue(0);
        }
        return this.consumerType;
    }

    void stopSession() {
        // Stops the handler but keeps it; releasing it is left to onCleared.
        ChoiceHandler handler = sessionManager;
        if (handler != null) {
            handler.stop();
        }
    }

    MutableLiveData<Integer> getStartStep() {
        if (startStep == null) {
            startStep = new MutableLiveData<>();
            // Seeded with 0; the constructor replaces this with 3.
            startStep.setValue(0);
        }
        return startStep;
    }

    MutableLiveData<Integer> getNavigation() {
        if (navigation == null) {
            navigation = new MutableLiveData<>();
        }
        return navigation;
    }

    MutableLiveData<Boolean> getAppStep() {
        if (appStep == null) {
            appStep = new MutableLiveData<>();
        }
        return appStep;
    }

    /**
     * @return true if we can proceed with app, otherwise moves to the non-registered step.
     */
    boolean canProceed() {
        // are we using virtual consumer
        if (getVirtualFlag().getValue() == Boolean.TRUE) {
            return true;
        }
        // Otherwise proceeding needs the manager to allow unregistered use. A refusal posts
        // navigation 10 as a side effect, and callers here return right after a false result.
        if (PaymentManager.getInstance().isUnregisteredUseAllowed()) {
            return true;
        }
        getNavigation().setValue(10);
        return false;
    }

    MutableLiveData<String> getUserId() {
        if (userId == null)
            userId = new MutableLiveData<>();
        return userId;
    }

    MutableLiveData<PurchaseResult> getLastRequestOrNew() {
        // Returns the same holder as getLastRequest.
        return getLastRequest();
    }

    MutableLiveData<String> getUserPin() {
        if (userPin == null)
            userPin = new MutableLiveData<>();
        return userPin;
    }

    MutableLiveData<Boolean> getConsentGiven() {
        if (this.consentGiven == null) {
            consentGiven = new MutableLiveData<>();
            // Seeded with false, so consent reads as not given until set.
            consentGiven.setValue(false);
            return consentGiven;
        }
        return consentGiven;
    }

    MutableLiveData<Boolean> getFallbackStep() {
        if (fallbackStep == null) {
            fallbackStep = new MutableLiveData<>();
        }
        return fallbackStep;
    }

    MutableLiveData<String> getTelephoneNumber() {
        if (telephoneNumber == null) {
            this.telephoneNumber = new MutableLiveData<>();
        }
        return this.telephoneNumber;
    }

    /**
     * Passed to every login call in tryAutoLogin, routing their results into onLoginResult.
     */
    private final ErrorCallback responseCallback = this::onLoginResult;

    String getCurrentFragment() {
        return this.currentFragment;
    }

    String getLastErrorMessage() {
        return lastErrorMessage;
    }

    String getRetryMessage() {
        return retryMessage;
    }

    @Override
    protected void onCleared() {
        // Releases the ChoiceHandler created in the constructor before the view model is
        // discarded.
        sessionManager.release();
        super.onCleared();
    }

    boolean isLoading() {
        return loading;
    }

    String getLastCode() {
        return lastCode;
    }

    String getFragmentName() {
        return fragmentName;
    }

    boolean isHelpVisible() {
        return helpVisible;
    }

    String getWelcomeText() {
        return welcomeText;
    }

    boolean isAutoLoginPending() {
        return autoLoginPending;
    }

    /**
     * Whether the payment manager holds a logged-in consumer; step 4 then skips the server info.
     */
    boolean isLoggedIn() {
        // Reads the manager's state directly instead of LiveData, so it reflects the current value
        // at call time.
        return PaymentManager.getInstance().isLoggedIn();
    }

    boolean isSmsStep() {
        // The constructor creates navigation, so the field is set here; only value 9 counts as the
        // SMS step.
        return navigation.getValue() != null && navigation.getValue() == 9;
    }

    /**
     * Action executed when consumer has sent a response.
     */
    public boolean handleConsumerResponse(PurchaseResult pr) {
        // The error message is taken straight from the result for failures. The result then goes
        // through the same decision tree as login results, which may replace the message with the
        // mapped one. TermsOfUseFragment calls this after saving the terms timestamp.
        lastErrorMessage = "";
        if (!pr.isSuccess() && pr.getError().getMessage() != null && !pr.getError().getMessage().isEmpty()) {
            lastErrorMessage = pr.getError().getMessage();
        }
        handleLoginResponse(pr);
        return true;
    }

    public boolean skipLogin() {
        lastErrorMessage = "";
        // Clears the error and posts navigation 7; always returns true.
        getNavigation().setValue(7);
        return true;
    }
}
