package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.backend.BackendStub;

/**
 * Starts the stand-in backend on the port that the app's configuration (assets/*.properties)
 * names, for one test, and lets a test wait while the app's requests run.
 */
public class LocalBackend extends ExternalResource {

    /** The port of api_url in the app's configuration. */
    public static final int PORT = 18089;

    public BackendStub stub;

    /**
     * Other test runs on this machine may hold the port for a while: waits for it up to three
     * minutes.
     */
    @Override
    protected void before() throws Throwable {
        long end = System.currentTimeMillis() + 180000;
        while (stub == null) {
            try {
                stub = BackendStub.start(PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    protected void after() {
        stub.stop();
        // the next test starts the app in a new process
        AppProcess.end();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background requests go on;
     * fails after thirty seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
