package payment.sdk.core.model;

/**
 * One payment account of the consumer; as the consumer's account (SettingsStore.getAccount) it
 * also tells whether the consumer has tickets.
 */
public class ConsumerAccount {
    private final String type;
    private final String number;
    private final int index;
    private final boolean tickets;

    public ConsumerAccount(String type, String number, int index) {
        this(type, number, index, false);
    }

    public ConsumerAccount(String type, String number, int index, boolean tickets) {
        this.tickets = tickets;
        this.type = type;
        this.number = number;
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Whether the consumer had tickets when they were last loaded.
     */
    public boolean hasTickets() {
        return tickets;
    }
}
