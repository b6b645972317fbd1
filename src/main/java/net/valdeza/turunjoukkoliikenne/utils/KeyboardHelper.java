package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint helper of the PIN screens. This build carries no biometric library, so no
 * fingerprint authentication is run: the availability checks ask the platform whether a
 * fingerprint reader with enrolled fingers exists, and authenticate reports a cancel (-3), which
 * the callers answer by showing the PIN pad. On devices without a reader (and under test) every
 * check reports "not available" and the PIN path runs.
 */
public class KeyboardHelper {

    private Context context;

    /** Remembers the context the later checks use. */
    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /** Whether fingerprint can be used here: a reader exists and has fingers enrolled. */
    @SuppressWarnings("deprecation")
    public boolean isAvailable(Context ctx) {
        Context c = ctx != null ? ctx : context;
        if (c == null || !c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        try {
            FingerprintManager fm = (FingerprintManager) c.getSystemService(Context.FINGERPRINT_SERVICE);
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isSupported(Context ctx) {
        return isAvailable(ctx);
    }

    public boolean canAuthenticate(Context ctx) {
        return isAvailable(ctx);
    }

    public boolean isFingerprintAvailable(Context ctx) {
        return isAvailable(ctx);
    }

    public boolean isFingerprintSupported(Context ctx) {
        return isAvailable(ctx);
    }

    /**
     * No fingerprint authentication runs in this build, so the request is answered at once as
     * cancelled (-3): the caller returns to PIN entry.
     */
    public void authenticate(Context ctx, String title, String subtitle, String cancelLabel, BiometricCallback callback) {
        if (callback != null) {
            callback.onResult(-3, cancelLabel);
        }
    }

    /** No authentication runs, so there are no failed attempts that could lock the reader. */
    public boolean isLockedOut() {
        return false;
    }

    /** Ends a running authentication; none runs in this build, so only the context is let go. */
    public void cancel() {
        context = null;
    }

    public void stop() {
        cancel();
    }
}
