package net.valdeza.turunjoukkoliikenne.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.robolectric.Robolectric;

/**
 * Drives the payment method screens as the app opens them: the account tab's payment methods row,
 * the rows of the list, the app's dialogs and the screens each one starts.
 */
final class PaymentMethods {

    private PaymentMethods() {
    }

    /** Selects the account tab of the main activity and presses its payment methods row. */
    static ConsumerAccountsActivity open(MainActivity main) {
        // the main screen sets up its tabs a moment after it is first shown
        passTime(1000);
        LocalBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null);
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.menu_account);
        LocalBackend.waitFor(() -> main.findViewById(R.id.settings_payment_methods_button) != null
                && main.findViewById(R.id.settings_payment_methods_button).isShown());
        main.findViewById(R.id.settings_payment_methods_button).performClick();
        return next(main, ConsumerAccountsActivity.class);
    }

    /** Lets the time pass on the main looper (delayed tasks, polling every few seconds). */
    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Like LocalBackend.waitFor, while the time passes on the main looper (polling screens). */
    static void waitPassingTime(BooleanSupplier condition) {
        LocalBackend.waitFor(() -> {
            passTime(250);
            return condition.getAsBoolean();
        });
    }

    /** Builds the activity that the screen started last, which must be of the class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        LocalBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the screen opened " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of the payment method list, laid out. */
    static List<View> rows(ConsumerAccountsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            rows.add(list.getChildAt(k));
        }
        return rows;
    }

    /** The account numbers the list shows, in its order. */
    static List<String> numbers(ConsumerAccountsActivity activity) {
        List<String> numbers = new ArrayList<>();
        for (View row : rows(activity)) {
            numbers.add(((TextView) row.findViewById(R.id.account_description_text)).getText().toString());
        }
        return numbers;
    }

    /** The row whose account number is shown as given. */
    static View row(ConsumerAccountsActivity activity, String number) {
        for (View row : rows(activity)) {
            if (number.equals(((TextView) row.findViewById(R.id.account_description_text)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + number + " in " + numbers(activity));
    }

    /** The app's dialog shown now on the screen, or null. */
    static AlertDialog dialog(FragmentActivity activity) {
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogUtils");
        return shown == null || shown.getDialog() == null || !shown.getDialog().isShowing() ? null : (AlertDialog) shown.getDialog();
    }

    /** Waits for the app's dialog and presses its button (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    static void answer(FragmentActivity activity, int button) {
        LocalBackend.waitFor(() -> dialog(activity) != null);
        dialog(activity).getButton(button).performClick();
        LocalBackend.waitFor(() -> dialog(activity) == null);
    }

    static void ok(FragmentActivity activity) {
        answer(activity, DialogInterface.BUTTON_POSITIVE);
    }

    /** The row of the add screen that offers the account type named so. */
    static View addRow(AddConsumerAccountActivity activity, String name) {
        android.view.ViewGroup rows = activity.findViewById(R.id.addPaymentMethodLayout);
        for (int k = 0; k < rows.getChildCount(); k++) {
            View row = rows.getChildAt(k);
            if (name.equals(((TextView) row.findViewById(R.id.add_account_titleView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The status text of the account row with the number. */
    static String statusOf(ConsumerAccountsActivity activity, String number) {
        return ((TextView) row(activity, number).findViewById(R.id.account_local_description)).getText().toString();
    }

    /**
     * The web view of the screen finishes loading the page it was given last (Robolectric's web view
     * loads nothing by itself; its client is told as a device's web view tells it).
     */
    static void showPage(WebViewActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }
}
