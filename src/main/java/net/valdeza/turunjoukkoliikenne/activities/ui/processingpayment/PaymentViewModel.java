package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.PaymentManager;
import api.model.Account;
import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.product.ProductItem;
import lib.payments.core.payment.PaymentOutcome;
import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.settings.ResultHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one payment of ProcessingPaymentActivity and keeps its progress across recreation. The
 * state is 1 while the payment is requested, 2 while it waits for the consumer (the payment page
 * in resultData) and its answer is polled with "query", 3 paid, 4 failed. purchaseData holds the
 * final outcome, errorData a failed answer, messageData a question for the user.
 */
public class PaymentViewModel extends ViewModel {

    /** How often a waiting payment's state is asked while the screen is visible. */
    private static final long POLL_INTERVAL_MS = 2000L;

    private final Account account;
    private final ProductSelection selection;
    private final String mobilePayUri;

    private final MutableLiveData<Integer> state = new MutableLiveData<>(0);
    private final MutableLiveData<String> resultData = new MutableLiveData<>();
    private final MutableLiveData<PurchaseResult> errorData = new MutableLiveData<>();
    private final MutableLiveData<PaymentOutcome> purchaseData = new MutableLiveData<>();
    private final MutableLiveData<String> messageData = new MutableLiveData<>();
    private MutableLiveData<Boolean> paymentStarted = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String queryCode = null;
    private boolean active = false;
    private boolean polling = false;

    PaymentViewModel(Account account, ProductSelection selection, String mobilePayUri) {
        this.account = account;
        this.selection = selection;
        this.mobilePayUri = mobilePayUri;
    }

    public MutableLiveData<Integer> getState() {
        return state;
    }

    /** The page where the consumer pays. */
    public LiveData<String> getResultData() {
        return resultData;
    }

    public LiveData<PurchaseResult> getErrorData() {
        return errorData;
    }

    public LiveData<PaymentOutcome> getPurchaseData() {
        return purchaseData;
    }

    public LiveData<String> getMessageData() {
        return messageData;
    }

    /**
     * Starts the payment the first time it is asked for; later calls only return the flag.
     */
    public LiveData<Boolean> getPaymentStarted() {
        if (paymentStarted == null) {
            paymentStarted = new MutableLiveData<>(true);
            startPayment();
        }
        return paymentStarted;
    }

    /**
     * The screen is visible: a waiting payment is polled only then.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active && Integer.valueOf(2).equals(state.getValue()) && !polling) {
            checkSignStatus();
        }
    }

    public void showCancelConfirmation(String message) {
        messageData.setValue(message);
    }

    /**
     * The user cancelled the waiting payment: it ends as failed and is no longer polled.
     */
    public void cancelPayment(String message) {
        handler.removeCallbacksAndMessages(null);
        queryCode = null;
        fail(new PurchaseResult("consumerpayment", 0, message));
    }

    private void startPayment() {
        state.setValue(1);
        ArrayList<Object> products = new ArrayList<>();
        if (selection != null) {
            products.add(new ProductItem(selection, selection.getProducts().size()));
        }
        ConsumerAccount consumerAccount = new ConsumerAccount(account.getType(), account.getNumber(), account.getPosition());
        HashMap<String, Object> extra = new HashMap<>();
        if (mobilePayUri != null && ("PH_MOBILEPAY".equals(account.getPaymentMethod()) || "PIVO".equals(account.getPaymentMethod()))) {
            extra.put("return_url", mobilePayUri);
        }
        PaymentManager.getInstance().startConsumerTask(new ResultHandler() {
            @Override
            public void onSuccess(ServerResponse response) {
                handler.post(() -> onPaymentOpened(response));
            }

            @Override
            public void onError(ServerResponse error) {
                handler.post(() -> fail(new PurchaseResult("consumerpayment", error.getCode(), error.getMessage())));
            }
        }, consumerAccount, products, null, extra);
    }

    private void onPaymentOpened(ServerResponse response) {
        JSONObject raw = response.getRaw() != null ? response.getRaw() : new JSONObject();
        JSONObject payment = response.getContent() instanceof JSONObject ? (JSONObject) response.getContent() : raw.optJSONObject("payment");
        if (payment == null) {
            payment = new JSONObject();
        }
        PurchaseResult result = new PurchaseResult("consumerpayment", null, raw);
        queryCode = payment.optString("queryCode", payment.optString("reference", ""));
        String stateText = response.getState().isEmpty() ? payment.optString("state", "") : response.getState();
        if ("accept".equals(stateText)) {
            succeed(result);
        } else if ("reject".equals(stateText) || "cancel".equals(stateText)) {
            fail(result);
        } else {
            state.setValue(2);
            String url = payment.optString("url", "");
            if (!url.isEmpty()) {
                resultData.setValue(url);
            }
            checkSignStatus();
        }
    }

    /**
     * Asks the backend for the waiting payment's state; while it is pending and the screen is
     * visible the question is asked again after POLL_INTERVAL_MS.
     */
    public void checkSignStatus() {
        if (queryCode == null || queryCode.isEmpty() || polling) {
            return;
        }
        polling = true;
        PaymentManager.getInstance().queryBillingActivation(result -> {
            polling = false;
            if (!Integer.valueOf(2).equals(state.getValue())) {
                return true;
            }
            if (!result.isSuccess()) {
                // A failed question (e.g. no network) leaves the payment waiting.
                errorData.setValue(result);
                scheduleCheck();
            } else if ("accept".equals(result.getState())) {
                succeed(result);
            } else if ("reject".equals(result.getState()) || "cancel".equals(result.getState())) {
                fail(result);
            } else {
                scheduleCheck();
            }
            return true;
        }, queryCode, "force_skip_cache");
    }

    private void scheduleCheck() {
        if (active && Integer.valueOf(2).equals(state.getValue())) {
            handler.postDelayed(this::checkSignStatus, POLL_INTERVAL_MS);
        }
    }

    private void succeed(PurchaseResult result) {
        state.setValue(3);
        purchaseData.setValue(new PaymentOutcome(result, true));
    }

    private void fail(PurchaseResult result) {
        state.setValue(4);
        errorData.setValue(result);
        purchaseData.setValue(new PaymentOutcome(result, false));
    }

    @Override
    protected void onCleared() {
        handler.removeCallbacksAndMessages(null);
        super.onCleared();
    }
}
