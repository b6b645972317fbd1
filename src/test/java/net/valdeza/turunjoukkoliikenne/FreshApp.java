package net.valdeza.turunjoukkoliikenne;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives each test a new application and empty preferences, but the app's singletons
 * are static and outlive a test in the same JVM (a remembered region, login, cache, language). This
 * rule drops them and starts the application again, as a fresh install would, before each test.
 */
public class FreshApp extends ExternalResource {

    /** Class and static field of each singleton and static state the app keeps. */
    private static final String[][] STATE = {
        {"api.PaymentManager", "instance"},
        {"api.purchase.VirtualConsumerManager", "instance"},
        {"api.travelcard.TravelCardManager", "instance"},
        {"api.client.ApiClient", "instance"},
        {"api.mode.ModeStore", "instance"},
        {"payment.sdk.core.network.CacheStore", "instance"},
        {"payment.sdk.core.network.NetworkMode", "instance"},
        {"payment.sdk.core.util.TimeSource", "instance"},
        {"sdk.core.api.config.FeedbackConfigProvider", "config"},
        {"sdk.core.api.config.FeedbackConfigProvider", "lastResult"},
        {"app.util.ClockSource", "instance"},
        {"app.util.LocationFinder", "instance"},
        {"net.valdeza.turunjoukkoliikenne.config.AppConfig", "instance"},
        {"net.valdeza.turunjoukkoliikenne.utils.PinLockManager", "instance"},
        {"net.valdeza.turunjoukkoliikenne.utils.NetworkUtils", "instance"},
        {"net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader", "instance"},
        {"net.valdeza.turunjoukkoliikenne.utils.ActivityTracker", "instance"},
        // the in-process broadcasts would still reach the screens of earlier tests
        {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
    };

    @Override
    protected void before() throws Exception {
        for (String[] entry : STATE) {
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        set("api.PaymentManager", "initialized", Boolean.FALSE);
        set("net.valdeza.turunjoukkoliikenne.utils.LocaleHelper", "language", "");
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void set(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
