package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import lib.payments.core.model.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Rows of the billing country spinner: one shop country per row, shown by its name. Without shop
 * countries the spinner is empty.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context, List<Country> countries, int layoutResource) {
        super(context, layoutResource, countries != null ? countries : new ArrayList<Country>());
    }

    /**
     * The row of the country with the code (e.g. "FIN"), or -1 when the shop does not offer it.
     */
    public int findPosition(String code) {
        if (code == null || code.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            Country country = getItem(i);
            if (country != null && code.equalsIgnoreCase(country.getCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of the country of a locale text such as "fi_FI", or -1 when the text names no
     * country or the shop does not offer it.
     */
    public int findPositionForLocale(String localeText) {
        if (localeText == null) {
            return -1;
        }
        String[] parts = localeText.split("_");
        if (parts.length < 2 || parts[1].isEmpty()) {
            return -1;
        }
        try {
            return findPosition(new Locale(parts[0], parts[1]).getISO3Country());
        } catch (MissingResourceException e) {
            return -1;
        }
    }
}
