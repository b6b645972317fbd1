/*
 * Robolectric tests of AppStartActivity's launch flow against the LocalBackend stub. One test
 * switches the stub's reachability to reach the no-network retry and then recover from it. The
 * other signs in, restarts the app process and checks that the second launch logs in by itself.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AppProcess;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of the app from its launcher: splash, network check, automatic login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void unreachableBackendShowsRetryThatGoesOnOnceTheBackendAnswers() {
        // With the stub unreachable, choosing the first region shows the no-network layout while
        // the splash screen stays current.
        backend.stub.setReachable(false);
        AppStartActivity activity = SignIn.launchUntil("region");
        ListView regions = activity.findViewById(R.id.region_list);
        regions.performItemClick(regions.getChildAt(0), 0, 0);
        // The retry button is looked up now so it can be clicked once the stub answers again.
        View retry = activity.findViewById(R.id.noNetworkRetryButton);
        LocalBackend.waitFor(() -> activity.findViewById(R.id.no_network_layout).isShown());
        assertEquals("splash", SignIn.screen(activity).getTag());

        backend.stub.setReachable(true);
        retry.performClick();
        // A successful retry moves on to the permission page, the step after the region.
        SignIn.waitForScreen(activity, "permission");
    }

    @Test
    public void nextStartLogsInWithTheStoredCredentials() {
        backend.stub.addConsumer("anna@example.com", "Secret123");
        MainActivity first = SignIn.signIn("anna@example.com", "Secret123");
        assertNotNull(first);

        AppProcess.restart();
        AppStartActivity again = SignIn.launch();
        MainActivity main = SignIn.waitForMain(again);
        assertFalse(main.isFinishing());
        // Exactly two login calls are expected: one from the explicit sign-in and one made on
        // restart with the stored credentials.
        assertEquals(2, backend.stub.received().stream().filter(c -> c.startsWith("login:")).count());
    }
}
