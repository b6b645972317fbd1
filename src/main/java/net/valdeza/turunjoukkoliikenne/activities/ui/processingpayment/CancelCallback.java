package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

/**
 * Marks the holder of the payment screen that PaymentTimeoutFragment's cancel button asks; it is
 * a TimeoutCancelListener.
 */
interface CancelCallback {
}
