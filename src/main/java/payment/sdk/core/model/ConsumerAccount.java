package payment.sdk.core.model;

/**
 * One payment account of the consumer.
 */
public class ConsumerAccount {
    private final String type;
    private final String number;
    private final int index;

    public ConsumerAccount(String type, String number, int index) {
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
}
