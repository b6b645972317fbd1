package net.valdeza.turunjoukkoliikenne;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's process as Android ends and starts it. Robolectric keeps the app's classes loaded from
 * one test to the next, so the process-wide singletons (region, session, caches) would carry over;
 * ending the process drops them, while stored preferences and files stay as the test left them.
 */
public final class AppProcess {

    /** The classes that keep process-wide state in static fields. */
    private static final String[] HOLDERS = {
        "api.PaymentManager",
        "api.purchase.VirtualConsumerManager",
        "api.client.ApiClient",
        "api.mode.ModeStore",
        "api.travelcard.TravelCardManager",
        "payment.sdk.core.network.CacheStore",
        "payment.sdk.core.network.NetworkMode",
        "payment.sdk.core.util.TimeSource",
        "app.util.ClockSource",
        "app.util.LocationFinder",
        "app.util.RequestSettings",
        "app.util.SignatureBuilder",
        "app.util.TimeoutConfig",
        "net.valdeza.turunjoukkoliikenne.config.AppConfig",
        "net.valdeza.turunjoukkoliikenne.utils.ActivityTracker",
        "net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader",
        "net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader",
        "net.valdeza.turunjoukkoliikenne.utils.NetworkUtils",
        "net.valdeza.turunjoukkoliikenne.utils.PinLockManager",
        "net.valdeza.turunjoukkoliikenne.utils.ToastMessage",
        "net.valdeza.turunjoukkoliikenne.activities.ui.appstart.EnterNewPinFragment",
        "net.valdeza.turunjoukkoliikenne.fragments.EnterNewPinFragment",
    };

    private AppProcess() {
    }

    /** Ends the process: singletons are created anew and once-per-process flags are cleared. */
    public static void end() {
        try {
            for (String name : HOLDERS) {
                Class<?> holder = Class.forName(name, false, AppProcess.class.getClassLoader());
                for (Field field : holder.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == holder) {
                        field.set(null, null);
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (field.getType() == Boolean.class) {
                        field.set(null, Boolean.FALSE);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the process and starts a new one: the Application's onCreate runs again. */
    public static void restart() {
        end();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
