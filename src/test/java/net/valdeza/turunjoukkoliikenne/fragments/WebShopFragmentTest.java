package net.valdeza.turunjoukkoliikenne.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop tab: the shop's page for the signed-in consumer, which only the shop's own site may ask
 * the location of, and a product picked there starting the checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void pickingAProductOnTheShopPageOpensItsPurchaseScreen() throws Exception {
        backend.stub.addConsumer("anna@example.org", "secret12");
        MainActivity main = SignIn.signIn("anna@example.org", "secret12");
        // the main screen sets up its tabs shortly after it resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        WebView web = main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").getView().findViewById(R.id.webView);

        // the page the shop tab loads is the consumer's own shop page; it links each product
        String page = get(shadowOf(web).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]*/buy/day-adult)\"").matcher(page);
        assertTrue(page, link.find());

        // the page may ask the web view for the location: its own site gets it, another does not
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] allowed = new boolean[2];
        Uri shop = Uri.parse(shadowOf(web).getLastLoadedUrl());
        chrome.onGeolocationPermissionsShowPrompt(shop.getScheme() + "://" + shop.getAuthority() + "/", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://tracker.example.net/", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);

        // the web view hands the link of the picked product to the app's client
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        LocalBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(main).getNextStartedActivity();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, checkout).setup().get();
        assertEquals("Day ticket", ((TextView) purchase.findViewById(R.id.shop_detail_name)).getText().toString());
        assertTrue(backend.stub.received().contains("consumershopproduct:consumershopproduct"));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
