package net.valdeza.turunjoukkoliikenne.utils;

/**
 * Receives what SmsReceiver reads from the SMS retriever broadcast: the code found in the
 * message ("" when none), an error text, or the retriever's timeout.
 */
public interface SmsCallback {
    void onCodeReceived(String code);

    void onError(String message);

    void onTimeout();
}
