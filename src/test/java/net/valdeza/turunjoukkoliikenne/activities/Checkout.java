package net.valdeza.turunjoukkoliikenne.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

/**
 * Drives the checkout as the app joins it: the shop tab's product link opens the purchase screen,
 * the buy button the PIN confirmation, which opens the payment screen.
 */
public final class Checkout {

    /** The app PIN of the consumer, as the app's new-PIN page stores it. */
    static final String PIN = "4821";

    private Checkout() {
    }

    /** Sets the consumer's app PIN as the new-PIN page does. */
    public static void choosePin() {
        PaymentManager.getInstance().setPin(PIN);
        PaymentManager.getInstance().setPinEnabled(true);
    }

    /** Picks the product on the shop tab's page: the app opens its purchase screen. */
    static PurchaseActivity openProduct(MainActivity main, String productId) throws Exception {
        return openProduct(main, productId, PurchaseActivity.class);
    }

    /** Picks the product on the shop tab's page: the app opens the screen, the first of its checkout. */
    public static <T extends Activity> T openProduct(MainActivity main, String productId, Class<T> screen) throws Exception {
        PaymentMethods.passTime(200);
        WebView web = main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").getView().findViewById(R.id.webView);
        String page = get(shadowOf(web).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]*/buy/" + productId + ")\"").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no link to " + productId + " in " + page);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        return PaymentMethods.next(main, screen);
    }

    /** Presses buy and confirms with the PIN: the payment screen opens. */
    public static ProcessingPaymentActivity buy(PurchaseActivity purchase) {
        purchase.findViewById(R.id.purchaseButton).performClick();
        AcceptPurchaseActivity accept = PaymentMethods.next(purchase, AcceptPurchaseActivity.class);
        ((EditText) accept.findViewById(R.id.pinEdit)).setText(PIN);
        PaymentMethods.returnResult(purchase, accept);
        return PaymentMethods.next(purchase, ProcessingPaymentActivity.class);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
