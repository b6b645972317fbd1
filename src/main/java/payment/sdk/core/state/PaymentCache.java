package payment.sdk.core.state;

import java.util.ArrayList;
import java.util.List;

import payment.sdk.core.model.ServerResponse;

/**
 * Keeps the successful payment responses of this process, oldest first.
 */
public class PaymentCache {
    private final List<ServerResponse> payments = new ArrayList<>();

    public synchronized void put(ServerResponse payment) {
        payments.add(payment);
    }

    public synchronized ServerResponse getLast() {
        return payments.isEmpty() ? null : payments.get(payments.size() - 1);
    }
}
