package lib.payments.core.model;

import java.util.ArrayList;

/**
 * Shop data the billing screens read: the countries accepted in billing addresses.
 */
public class ShopInfo {

    private final ArrayList<Country> countries;

    public ShopInfo(ArrayList<Country> countries) {
        this.countries = countries != null ? countries : new ArrayList<Country>();
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
