package net.valdeza.turunjoukkoliikenne.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route map tab: the page the shop's configuration names (shopinfo target_url), which may use
 * the device's location, while other sites may not; Reload goes back to that page.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteMapFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void theRouteMapTabShowsTheShopsRoutePageWhichMayUseTheLocation() throws Exception {
        backend.stub.addConsumer("rider@example.com", "Secret123");
        MainActivity main = SignIn.signIn("rider@example.com", "Secret123");
        // the main screen sets up its tabs shortly after it resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.menu_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("fragmentMap");
        assertTrue(tab.isVisible());
        WebView web = tab.getView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(backend.stub.baseUrl() + "/routes", url);
        assertTrue(get(url).contains("navigator.geolocation"));

        // the page asks the web view for the location: its own site gets it, another does not
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] allowed = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt(backend.stub.baseUrl() + "/", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://tracker.example.net/", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);

        // after a link to a sub-page, Reload shows the route page again
        web.loadUrl(backend.stub.baseUrl() + "/routes/line-3");
        View reload = main.findViewById(R.id.reload_button);
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
