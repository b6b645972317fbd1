package lib.payments.core.payment;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import api.PaymentManager;
import api.model.PurchaseResult;
import lib.payments.core.callback.RequestCallback;
import sdk.api.core.model.ConsumerFile;

/**
 * Adds a payment account of one type through the web: start() reports the type's license to
 * accept (event 2, no file when already accepted or the shop has none); proceed() asks the server
 * to sign a new account ("consumeraccountsign"), reports its signing page (event 4) and asks
 * "query" every two seconds until the signing is no longer pending; the consumer is then reloaded
 * and event 4369 reported. Failures
 * are reported as event -1 with a failed outcome, a cancelled signing as event 1. Once ended or
 * cancelled the session reports nothing more.
 */
public class PaymentSession {

    private final String accountType;
    private final PaymentResultListener listener;
    private boolean active = true;

    private static final long QUERY_INTERVAL = 2000L;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PaymentSession(String accountType, PaymentResultListener listener) {
        this.accountType = accountType;
        this.listener = listener;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /**
     * Stops the session; later answers are dropped.
     */
    public synchronized void cancel() {
        active = false;
    }

    public void start() {
        if (!isActive()) {
            return;
        }
        if (PaymentManager.getInstance().getSettingsStore().hasAcceptedLicense(accountType)) {
            report(2, new PaymentOutcome(this, null, true, null, null));
            return;
        }
        PaymentManager.getInstance().fetchLicense(new RequestCallback() {
            @Override
            public boolean onResult(PurchaseResult result) {
                ArrayList<ConsumerFile> files = result.getData();
                ConsumerFile file = files != null && !files.isEmpty() ? files.get(0) : null;
                report(2, new PaymentOutcome(PaymentSession.this, result, true, null, file));
                return true;
            }

            @Override
            public boolean onError(PurchaseResult result) {
                fail(result);
                return true;
            }
        }, String.format("%1$s.license.html", accountType), "force_skip_cache");
    }

    public void proceed() {
        if (!isActive()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", accountType);
        PaymentManager.getInstance().sendConsumerRequest("consumeraccountsign", null, params, "force_skip_cache",
                true, result -> {
                    if (!result.isSuccess()) {
                        fail(result);
                        return;
                    }
                    String url = result.getUrl();
                    if (url != null && !url.isEmpty()) {
                        report(4, new PaymentOutcome(this, result, true, url, null));
                    }
                    if (!result.getQueryCode().isEmpty()) {
                        waitForSigning(result.getQueryCode());
                    } else {
                        finish(result);
                    }
                });
    }

    private void waitForSigning(final String queryCode) {
        if (!isActive()) {
            return;
        }
        PaymentManager.getInstance().queryBillingActivation(result -> {
            if (!result.isSuccess() || "reject".equals(result.getState())) {
                fail(result);
            } else if ("pending".equals(result.getState())) {
                handler.postDelayed(() -> waitForSigning(queryCode), QUERY_INTERVAL);
            } else if ("cancel".equals(result.getState())) {
                report(1, new PaymentOutcome(this, result, false, null, null));
                cancel();
            } else {
                finish(result);
            }
            return true;
        }, queryCode, "force_skip_cache");
    }

    // the new account is in the consumer's accounts once the consumer is reloaded
    private void finish(final PurchaseResult signed) {
        PaymentManager.getInstance().loadAccount(result -> {
            report(4369, new PaymentOutcome(this, signed, true, null, null));
            cancel();
            return true;
        }, "force_skip_cache");
    }

    private void fail(PurchaseResult result) {
        report(-1, new PaymentOutcome(this, result, false, null, null));
        cancel();
    }

    private void report(int resultCode, PaymentOutcome outcome) {
        if (isActive() && listener != null) {
            listener.onPaymentResult(resultCode, outcome);
        }
    }
}
