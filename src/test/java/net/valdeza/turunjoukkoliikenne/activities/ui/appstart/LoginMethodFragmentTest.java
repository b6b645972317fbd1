/*
 * Opens the sign-in choice and clicks each of its three buttons, checking by fragment tag which
 * page each one opens. Going back from the login page and from the terms page returns to the
 * choice.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in choice: log in, register, or use the app without registering. */
@RunWith(RobolectricTestRunner.class)
public class LoginMethodFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void eachChoiceOpensItsPageAndBackReturnsToTheChoice() {
        AppStartActivity activity = SignIn.openLoginChoice();

        activity.findViewById(R.id.loginButton).performClick();
        SignIn.waitForScreen(activity, "login");
        activity.onBackPressed();
        SignIn.waitForScreen(activity, "loginSelect");

        activity.findViewById(R.id.registrationButton).performClick();
        SignIn.waitForScreen(activity, "terms");
        activity.onBackPressed();
        SignIn.waitForScreen(activity, "loginSelect");

        activity.findViewById(R.id.purchaseWithoutRegButton).performClick();
        // No back press follows this choice, so the test ends on the anonymous login page.
        SignIn.waitForScreen(activity, "virtuLogin");
    }
}
