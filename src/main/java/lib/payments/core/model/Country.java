package lib.payments.core.model;

import java.io.Serializable;

/**
 * A country the shop accepts in billing addresses, from the "countries" of the "shopinfo" answer:
 * its code as sent in "consumer_str_country" (e.g. "FIN") and its display name.
 */
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The display name, as spinner rows show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
