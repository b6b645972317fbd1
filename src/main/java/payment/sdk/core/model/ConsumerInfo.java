package payment.sdk.core.model;

import java.util.List;

/**
 * Parsed "consumerget" answer.
 */
public class ConsumerInfo {
    private final String loginIdentity;
    private final List<ConsumerAccount> accounts;
    private final List<String> storedPayments;

    public ConsumerInfo(String loginIdentity, List<ConsumerAccount> accounts, List<String> storedPayments) {
        this.loginIdentity = loginIdentity;
        this.accounts = accounts;
        this.storedPayments = storedPayments;
    }

    public String getLoginIdentity() {
        return loginIdentity;
    }

    public List<ConsumerAccount> getAccounts() {
        return accounts;
    }

    public List<String> getStoredPayments() {
        return storedPayments;
    }
}
