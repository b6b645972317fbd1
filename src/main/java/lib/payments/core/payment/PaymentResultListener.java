package lib.payments.core.payment;

/**
 * Told of each event of a payment session: the event code (2 license to accept, 4 page to load,
 * -1 failed, 1 ended, 4369 done) and its outcome.
 */
public interface PaymentResultListener {
    void onPaymentResult(int resultCode, PaymentOutcome outcome);
}
