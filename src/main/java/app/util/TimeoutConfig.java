/*
 * Maps controller names to intervals in milliseconds, held in a singleton map filled once by the
 * constructor. getInterval returns the stored value, and hasInterval tells whether a controller
 * has a non-zero one.
 */
package app.util;

import java.util.HashMap;

public class TimeoutConfig {
    private static TimeoutConfig instance;
    private HashMap intervals = new HashMap();

    public static synchronized TimeoutConfig getInstance() {
        TimeoutConfig timeoutConfig;
        synchronized (TimeoutConfig.class) {
            if (instance == null) {
                instance = new TimeoutConfig();
            }
            timeoutConfig = instance;
        }
        return timeoutConfig;
    }

    protected TimeoutConfig() {
        // 43200000 ms is 12 hours, 45000 is 45 s and 300000 is 5 minutes; an entry of 0 makes
        // hasInterval return false.
        this.intervals.put("serverinfo", 43200000);
        this.intervals.put("shopinfo", 43200000);
        this.intervals.put("consumergetfile", 43200000);
        this.intervals.put("consumertransaction", 45000);
        this.intervals.put("consumerget", 300000);
        this.intervals.put("consumershopproduct", 300000);
        this.intervals.put("consumerset", 0);
        this.intervals.put("consumerdispute", 0);
        this.intervals.put("consumerlostpassword", 0);
        this.intervals.put("consumerpayment", 0);
        this.intervals.put("ping", 0);
        this.intervals.put("query", 0);
        this.intervals.put("shopstamp", 0);
        this.intervals.put("consumerstamp", 0);
    }

    public long getInterval(String controller) {
        if (!this.intervals.isEmpty()) {
            // An unlisted controller makes get return null, and unboxing it throws
            // NullPointerException, so check with hasInterval first or pass only listed names.
            return ((Integer) this.intervals.get(controller)).intValue();
        }
        return 43200000L;
    }

    public boolean hasInterval(String controller) {
        // Unlisted names and zero intervals both count as having no interval.
        if (this.intervals.isEmpty() || !this.intervals.containsKey(controller) || ((Integer) this.intervals.get(controller)).intValue() == 0) {
            return false;
        }
        return true;
    }
}
