/*
 * Holds the consumer session in memory only; each accessor is synchronized on the instance, so
 * reads and writes from the background task and the main thread do not interleave.
 */
package api.purchase;

import java.util.ArrayList;

/**
 * In-memory state of the consumer session: whether it is logged in, its password and reference,
 * and the consumer codes received so far.
 */
public class ConsumerConfig {
    private boolean loggedIn;
    private String password = "";
    private String reference = "";
    private final ArrayList<String> consumerCodes = new ArrayList<>();

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized String getReference() {
        return reference;
    }

    public synchronized void setReference(String reference) {
        this.reference = reference;
    }

    public synchronized boolean hasConsumerCodes() {
        return !consumerCodes.isEmpty();
    }

    /**
     * Returns a copy, so callers cannot change the stored codes or see later additions.
     */
    public synchronized ArrayList<String> getConsumerCodes() {
        return new ArrayList<>(consumerCodes);
    }

    /**
     * Appends without checking, so a code received twice is stored twice.
     */
    public synchronized void addConsumerCode(String code) {
        consumerCodes.add(code);
    }
}
