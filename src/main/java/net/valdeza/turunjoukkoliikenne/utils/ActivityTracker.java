package net.valdeza.turunjoukkoliikenne.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity in the foreground (held weakly, so a finished activity is not kept)
 * and whether a screen is busy loading (startTracking / stopTracking).
 */
public final class ActivityTracker {

    private static ActivityTracker instance;

    private WeakReference<Activity> current = new WeakReference<>(null);
    private boolean tracking;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /** activity is now in the foreground. */
    public synchronized void register(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** Same as register. */
    public void add(Activity activity) {
        register(activity);
    }

    /** Same as register. */
    public void setActivity(Activity activity) {
        register(activity);
    }

    /** Same as register. */
    public void trackActivity(Activity activity) {
        register(activity);
    }

    /** activity left the foreground; another registered activity stays. */
    public synchronized void unregister(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /** activity started loading. */
    public synchronized void startTracking(Activity activity) {
        register(activity);
        tracking = true;
    }

    /** activity finished loading. */
    public synchronized void stopTracking(Activity activity) {
        if (current.get() == activity) {
            tracking = false;
        }
    }
}
