/*
 * Keeps one shared snapshot of the device's best recent location as strings (provider, accuracy,
 * longitude, latitude, timestamp) in a static map. refreshLocation polls the passive, network and
 * gps providers, each no more than once per its own interval, and passes a fix to updateLocation,
 * which decides whether it beats the last one. Fixes that arrive later through requestSingleUpdate
 * come in via onLocationChanged and pass the same check. start must run first to obtain the
 * LocationManager; until then refreshLocation returns without polling. stop pauses polling and
 * resume allows it again.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import api.PaymentManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class LocationFinder implements LocationListener {
    /**
     * Locale.US forces '.' as the decimal separator, with at most seven fraction digits, e.g.
     * 4.123456789 becomes "4.1234568".
     */
    private static final DecimalFormat coordinateFormat = new DecimalFormat("#.#######", new DecimalFormatSymbols(Locale.US));
    private static LocationFinder instance = null;
    /**
     * The map is static and getLocationData returns this very object, so callers see later updates
     * and clears in it.
     */
    private static HashMap locationData = new HashMap();
    private Location lastLocation = null;
    /**
     * These hold the System.currentTimeMillis value of the last successful fetch from each
     * provider and throttle refreshLocation.
     */
    private long passiveTime = 0;
    private long gpsTime = 0;
    private long networkTime = 0;
    private boolean paused = false;
    private LocationManager locationManager = null;

    private void clearIfProvider(String providerStr) {
        // PROVIDER is always present when the map is non-empty, because updateLocation fills the
        // map only in the block that puts PROVIDER.
        if (!locationData.isEmpty() && ((String) locationData.get("PROVIDER")).equals(providerStr)) {
            locationData.clear();
            this.lastLocation = null;
        }
    }

    private synchronized void updateLocation(Location location) {
        boolean changed;
        if (this.lastLocation == null) {
            changed = true;
        } else {
            // Fixes more than two minutes apart are decided by age alone; inside that window,
            // accuracy and provider decide.
            long milDiff = location.getTime() - this.lastLocation.getTime();
            boolean oudDatum = milDiff > 120000;
            boolean tooOld = milDiff < -120000;
            boolean newDatum = milDiff > 0;
            if (!oudDatum && !tooOld) {
                // Accuracy is a radius in metres, so a positive difference means the new fix is
                // less accurate. A fix is taken if it is more accurate, or newer and not less
                // accurate, or newer from the same provider and at most 200 m worse. Example: last
                // fix 50 m, new fix 30 s later from the same provider at 180 m gives a difference
                // of 130, so it is taken; at 300 m the difference is 250 and it is rejected.
                int pleprecision = (int) (location.getAccuracy() - this.lastLocation.getAccuracy());
                boolean precisionMuch = pleprecision > 0;
                boolean precisionLess = pleprecision < 0;
                boolean precisionBad = pleprecision > 200;
                String strProvider = location.getProvider();
                String strLastProvider = this.lastLocation.getProvider();
                boolean pleproviderEqual = strProvider == null ? strLastProvider == null : strProvider.equals(strLastProvider);
                changed = precisionLess || (newDatum && !precisionMuch) || (newDatum && !precisionBad && pleproviderEqual);
            } else {
                // a much newer fix always wins, a much older one never does
                changed = oudDatum;
            }
        }
        if (!changed) {
            return;
        }
        // lastLocation changes even when the 30-day check below leaves the map empty.
        this.lastLocation = location;
        String str = location.getProvider().intern();
        String str2 = "";
        // Any provider other than network or gps (passive, for example) is stored as "network".
        if (!str.equals("network") && !str.equals("gps")) {
            str = "network";
        }
        locationData.clear();
        long locTime = location.getTime();
        // 2592000000 ms is 30 days; a fix whose timestamp is further than that from the current
        // time clears the map and leaves it empty.
        if (Math.abs(ClockSource.getInstance().currentTimeMillis() - locTime) < 2592000000L) {
            locationData.put("PROVIDER", str);
            // ACCURACY is "" when the fix has no accuracy, and otherwise whole metres, truncated.
            if (location.hasAccuracy()) {
                int acc = (int) location.getAccuracy();
                str2 = Integer.toString(acc);
            }
            locationData.put("ACCURACY", str2);
            String acc2 = coordinateFormat.format(this.lastLocation.getLongitude());
            // Commas and Unicode minus signs are turned into ASCII '.' and '-' in case the
            // formatter emits them.
            locationData.put("LONGITUDE", acc2.replaceAll(",", ".").replaceAll("−", "-"));
            String acc3 = coordinateFormat.format(this.lastLocation.getLatitude());
            locationData.put("LATITUDE", acc3.replaceAll(",", ".").replaceAll("−", "-"));
            String strTmp = ClockSource.getInstance().formatTimestamp(locTime);
            if (!strTmp.isEmpty()) {
                locationData.put("TIMESTAMP", strTmp);
            }
        }
    }

    /**
     * Asks for one fresh update, which arrives later in onLocationChanged on the main looper, and
     * returns the cached last-known fix right away. A mock fix, or a disabled provider, returns
     * null and clears stored data that came from this provider. When there is no cached fix,
     * isFromMockProvider throws inside the inner try, which swallows it, and the second lookup
     * returns that null.
     */
    private Location getProviderLocation(String strProvider) {
        try {
            if (this.locationManager.isProviderEnabled(strProvider)) {
                this.locationManager.requestSingleUpdate(strProvider, this, Looper.getMainLooper());
                boolean isMock = false;
                try {
                    Location location = this.locationManager.getLastKnownLocation(strProvider);
                    if (location.isFromMockProvider()) {
                        Log.e("LocationFinder", "Location from a mock provider");
                        isMock = true;
                    }
                } catch (Exception e) {
                }
                if (!isMock) {
                    Location location2 = this.locationManager.getLastKnownLocation(strProvider);
                    return location2;
                }
                clearIfProvider(strProvider);
                return null;
            }
            clearIfProvider(strProvider);
            return null;
        } catch (SecurityException ex) {
            Log.e("LocationFinder", "No rights to access location", ex);
            return null;
        } catch (Exception ex2) {
            Log.e("LocationFinder", "No rights to access location", ex2);
            return null;
        }
    }

    private synchronized void refreshLocation() {
        // Without fine-location permission nothing is polled, and the stored snapshot stays as it
        // is.
        if (!PaymentManager.getInstance().hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Log.e("LocationFinder", "No rights to access location");
        } else if (this.paused) {
        } else {
            long ctime = System.currentTimeMillis();
            Location loc = null;
            if (this.locationManager == null) {
                return;
            }
            // The intervals are 2, 5 and 10 minutes. Providers are asked in the order passive,
            // network, gps and each non-null result overwrites loc, so when several are due, the
            // last one wins.
            if (this.locationManager.isProviderEnabled("passive") && ctime > this.passiveTime + 120000) {
                Location tmpLoc = getProviderLocation("passive");
                if (tmpLoc != null) {
                    this.passiveTime = ctime;
                    loc = tmpLoc;
                }
            }
            if (this.locationManager.isProviderEnabled("network") && ctime > this.networkTime + 300000) {
                Location tmpLoc2 = getProviderLocation("network");
                if (tmpLoc2 != null) {
                    this.networkTime = ctime;
                    loc = tmpLoc2;
                }
            }
            if (this.locationManager.isProviderEnabled("gps") && ctime > this.gpsTime + 600000) {
                Location tmpLoc3 = getProviderLocation("gps");
                if (tmpLoc3 != null) {
                    this.gpsTime = ctime;
                    loc = tmpLoc3;
                }
            }
            if (loc == null) {
            } else {
                // Only that one candidate is checked against the last fix; the others still had
                // their times updated.
                updateLocation(loc);
                locationData.isEmpty();
            }
        }
    }

    public synchronized HashMap getLocationData() {
        // Each read triggers a refresh, which the per-provider intervals throttle.
        refreshLocation();
        locationData.isEmpty();
        return locationData;
    }

    @Override // android.location.LocationListener
    public synchronized void onLocationChanged(Location location) {
        if (location != null) {
            try {
                // Mock fixes are dropped, and any stored data from the same provider is cleared as
                // well.
                if (location.isFromMockProvider()) {
                    Log.e("LocationFinder", "Location from a mock provider.");
                    clearIfProvider(location.getProvider().intern());
                    return;
                }
            } catch (Exception e) {
            }
            locationData.isEmpty();
            updateLocation(location);
            locationData.isEmpty();
        }
    }

    /**
     * The constructor is protected, and getInstance creates and returns the single shared
     * instance.
     */
    protected LocationFinder() {
    }

    public static synchronized LocationFinder getInstance() {
        LocationFinder locationFinder;
        synchronized (LocationFinder.class) {
            if (instance == null) {
                instance = new LocationFinder();
            }
            locationFinder = instance;
        }
        return locationFinder;
    }

    /**
     * Same as start(Context), with the client's context.
     */
    public void start() {
        start(PaymentManager.getInstance().getContext());
    }

    public void start(Context context) {
        Context ctx = context.getApplicationContext();
        // The manager is obtained once from the application context, and later start calls reuse
        // it.
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) ctx.getSystemService("location");
        }
        refreshLocation();
    }

    public synchronized void stop() {
        // Pending single updates are removed, and refreshLocation does nothing while paused;
        // resume only lifts the flag, and polling restarts with the next refresh.
        this.paused = true;
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    public synchronized void resume() {
        this.paused = false;
    }

    @Override // android.location.LocationListener
    public synchronized void onProviderDisabled(String str) {
        // When the disabled provider produced the stored fix, the snapshot is dropped before
        // trying the remaining providers.
        if (!locationData.isEmpty() && ((String) locationData.get("PROVIDER")).equals(str)) {
            this.lastLocation = null;
            locationData.clear();
        }
        refreshLocation();
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String str) {
        // These callbacks aren't synchronized themselves, but refreshLocation is.
        refreshLocation();
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String str, int i, Bundle bundle) {
        refreshLocation();
    }
}
