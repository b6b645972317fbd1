/*
 * Tests the terms page reached from the registration button. Agreeing stays disabled until the
 * embedded web view reports its page loaded. The page is a child fragment of the current screen,
 * and its URL is fetched directly to check that it names the app's language. After agreeing, ok
 * starts RegistrationActivity for a result.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The terms of use at the start, before registering. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void termsCanBeAcceptedOnlyOnceTheirPageHasLoaded() throws Exception {
        AppStartActivity activity = SignIn.openLoginChoice();
        activity.findViewById(R.id.registrationButton).performClick();
        SignIn.waitForScreen(activity, "terms");
        View screen = SignIn.screen(activity).getView();
        CheckBox agree = screen.findViewById(R.id.cbAgree);
        View ok = screen.findViewById(R.id.btnOk);
        // Both the checkbox and ok start out disabled.
        assertFalse(agree.isEnabled());
        assertFalse(ok.isEnabled());

        // the page is the backend's terms page, in the app's language; the web view reports it loaded
        String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        Fragment shown = SignIn.screen(activity);
        // The web view fragment is added as a child of the current screen, possibly later, so the
        // test waits for it before reading it.
        LocalBackend.waitFor(() -> shown.getChildFragmentManager().findFragmentByTag("TermsOfUseFragment") != null);
        Fragment terms = shown.getChildFragmentManager().findFragmentByTag("TermsOfUseFragment");
        WebView page = (WebView) terms.getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // Opens the URL the web view last loaded and reads the body as UTF-8, because the
        // Robolectric web view does not render pages; the body must contain the language in
        // parentheses.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("(" + language + ")"));
        }
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The shadow web view never loads anything, so the client's started and finished callbacks
        // are called by hand; only after them is the checkbox enabled.
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        assertTrue(agree.isEnabled());

        agree.performClick();
        // Ticking the box enables ok.
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RegistrationActivity.class.getName(), next.intent.getComponent().getClassName());
        // Registration is started with the askPhone extra set to true.
        assertTrue(next.intent.getBooleanExtra("askPhone", false));
    }
}
