package lib.payments.core.payment;

import java.io.Serializable;

import api.model.PurchaseResult;
import sdk.api.core.model.ConsumerFile;

/**
 * One event of a payment: the result it came with, whether it succeeded (state 1) or failed
 * (state 0), and, by event, the page to load or the license file to accept. proceed() lets the
 * session that reported it go on.
 */
public class PaymentOutcome implements Serializable {

    private static final long serialVersionUID = 1L;

    public final PurchaseResult result;
    public final boolean success;
    private final String url;
    private final ConsumerFile consumerFile;
    private final transient PaymentSession session;

    public PaymentOutcome(PurchaseResult result, boolean success) {
        this(null, result, success, null, null);
    }

    PaymentOutcome(PaymentSession session, PurchaseResult result, boolean success, String url,
                   ConsumerFile consumerFile) {
        this.session = session;
        this.result = result;
        this.success = success;
        this.url = url;
        this.consumerFile = consumerFile;
    }

    public PurchaseResult getPurchaseResult() {
        return result;
    }

    /**
     * 1 when the step succeeded, 0 when it failed.
     */
    public int getState() {
        return success ? 1 : 0;
    }

    public String getUrl() {
        return url;
    }

    public ConsumerFile getConsumerFile() {
        return consumerFile;
    }

    /**
     * Lets the reporting session go on with its next step; nothing without a session.
     */
    public void proceed() {
        if (session != null) {
            session.proceed();
        }
    }
}
