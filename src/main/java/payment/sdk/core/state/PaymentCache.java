package payment.sdk.core.state;

import lib.payments.core.payment.PaymentResultListener;
import lib.payments.core.payment.PaymentSession;

/**
 * Keeps the payment session now running (adding a payment method), whose events go to its result
 * listener.
 */
public class PaymentCache {
    private PaymentSession session;

    /**
     * Sets up a new payment session for the account type whose events go to the listener; a
     * session still running is cancelled.
     */
    public synchronized void setResultListener(String accountType, PaymentResultListener listener) {
        if (session != null) {
            session.cancel();
        }
        session = new PaymentSession(accountType, listener);
    }

    /**
     * The session set up by setResultListener, null after reset.
     */
    public synchronized PaymentSession getPaymentSession() {
        return session;
    }

    public synchronized boolean isSessionActive() {
        return session != null && session.isActive();
    }

    /**
     * Cancels and drops the running session, so it is not reused.
     */
    public synchronized void reset() {
        if (session != null) {
            session.cancel();
        }
        session = null;
    }
}
