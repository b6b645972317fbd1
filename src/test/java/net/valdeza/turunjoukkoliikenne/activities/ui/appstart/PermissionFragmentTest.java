/*
 * Tests of the location permission page that use SignIn helpers to launch until a given screen,
 * choose a region, trigger the request and answer it. AppProcess.restart between launches shows
 * what a new start keeps: after a plain refusal the page asks again, and after a refusal for good
 * it is skipped.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AppProcess;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location permission page of the start flow. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void grantingShowsLocationOnAndLeadsToTheSignInChoice() {
        AppStartActivity activity = SignIn.launchUntil("region");
        SignIn.chooseRegion(activity, 0);
        // Choosing a region leads straight to the permission page.
        assertEquals("permission", SignIn.screen(activity).getTag());
        SignIn.askLocation(activity);
        SignIn.answerLocation(activity, true, false);
        SignIn.waitForScreen(activity, "loginSelect");
        // The permission fragment is still found by its tag after the flow moves on, so its view
        // can be checked for the location-on icon.
        View page = activity.getSupportFragmentManager().findFragmentByTag("permission").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.locationOnIcon).getVisibility());
    }

    @Test
    public void refusalLeadsOnAndOnlyARefusalForGoodIsRemembered() {
        AppStartActivity activity = SignIn.launchUntil("region");
        SignIn.chooseRegion(activity, 0);
        SignIn.askLocation(activity);
        SignIn.answerLocation(activity, false, false);
        SignIn.waitForScreen(activity, "loginSelect");

        // a plain refusal: the next start asks again
        AppProcess.restart();
        AppStartActivity second = SignIn.launchUntil("permission");
        // On the second launch the page is shown again, and the request is triggered from its
        // continue button.
        second.findViewById(R.id.continueButton).performClick();
        // The third argument is now true: this is the case the comments call refused for good.
        SignIn.answerLocation(second, false, true);
        SignIn.waitForScreen(second, "loginSelect");

        // refused for good: the next start goes on without asking
        AppProcess.restart();
        AppStartActivity third = SignIn.launchUntil("loginSelect");
        // No permission was requested on the third launch, which shows the remembered refusal
        // skips the page.
        assertNull(shadowOf(third).getLastRequestedPermission());
    }
}
