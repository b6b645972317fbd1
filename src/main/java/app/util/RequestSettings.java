/*
 * Holds a request timeout in milliseconds and a boolean flag for each controller name, in a
 * singleton map filled once by the constructor. getTimeout and isPersistent read the two halves of
 * a controller's entry. An unknown controller gets 70000 ms and false.
 */
package app.util;

import android.util.Pair;

import java.util.HashMap;

public class RequestSettings {
    private static RequestSettings instance;
    /**
     * The raw map holds Pair<Integer, Boolean> values: first is the timeout in ms, second is the
     * flag read by isPersistent.
     */
    private HashMap settings = new HashMap();

    public static synchronized RequestSettings getInstance() {
        RequestSettings requestSettings;
        synchronized (RequestSettings.class) {
            if (instance == null) {
                instance = new RequestSettings();
            }
            requestSettings = instance;
        }
        return requestSettings;
    }

    RequestSettings() {
        // Timeouts come in three tiers: 40000 ms (40 s) here, 50000 ms for query, set and stamp
        // calls, and 70000 ms for payment, adminget and externalid.
        this.settings.put("serverinfo", new Pair(40000, true));
        this.settings.put("shopinfo", new Pair(40000, true));
        this.settings.put("consumertransaction", new Pair(40000, true));
        this.settings.put("consumershopproduct", new Pair(40000, false));
        this.settings.put("consumerdispute", new Pair(40000, false));
        this.settings.put("consumerlostpassword", new Pair(40000, false));
        this.settings.put("consumergetfile", new Pair(40000, true));
        this.settings.put("consumerget", new Pair(40000, false));
        this.settings.put("ping", new Pair(40000, true));
        this.settings.put("query", new Pair(50000, false));
        this.settings.put("consumerset", new Pair(50000, false));
        this.settings.put("consumerstamp", new Pair(50000, false));
        this.settings.put("shopstamp", new Pair(50000, false));
        this.settings.put("consumerpayment", new Pair(70000, false));
        this.settings.put("adminget", new Pair(70000, false));
        this.settings.put("consumerexternalid", new Pair(70000, false));
    }

    public int getTimeout(String controller) {
        if (!this.settings.isEmpty() && this.settings.get(controller) != null) {
            // e.g. "query" gives 50000, and an unlisted name such as "login" falls through to
            // 70000.
            return ((Integer) ((Pair) this.settings.get(controller)).first).intValue();
        }
        return 70000;
    }

    public boolean isPersistent(String controller) {
        if (!this.settings.isEmpty() && this.settings.get(controller) != null) {
            // An unlisted controller gives false, the same as an entry whose flag is false.
            return ((Boolean) ((Pair) this.settings.get(controller)).second).booleanValue();
        }
        return false;
    }
}
