package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStub;

/**
 * The ticket list of the main screen as a user reaches it: a consumer whose paid tickets the
 * stand-in holds logs in through the start screens; the list is then read and tapped on screen.
 */
public final class TicketScreens {

    public static final String EMAIL = "rider@example.org";
    public static final String PASSWORD = "secret12";

    private TicketScreens() {
    }

    /**
     * The consumer (made now unless the test made it) with one paid ticket of each product given,
     * logged in, on the tickets tab.
     */
    public static MainActivity signInWithTickets(BackendStub stub, String... productIds) {
        return ticketsShown(stub, productIds).get();
    }

    /** As signInWithTickets, giving the controller of the main activity. */
    public static ActivityController<MainActivity> ticketsShown(BackendStub stub, String... productIds) {
        if (stub.consumer(EMAIL) == null) {
            stub.addConsumer(EMAIL, PASSWORD);
        }
        for (String id : productIds) {
            stub.completePayment(stub.buyTicket(EMAIL, id), true);
        }
        AppStartActivity start = SignIn.openLoginPage();
        SignIn.typeLogin(start, EMAIL, PASSWORD);
        ActivityController<MainActivity> controller = SignIn.mainController(start);
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentProducts") != null);
        openTab(main, R.id.menu_products);
        if (productIds.length > 0) {
            waitFor(() -> row(main, "Activate") != null || row(main, "Valid until") != null);
        }
        return controller;
    }

    /**
     * Runs the main looper, moving its clock on in steps of 100 ms so that the app's delayed tasks
     * run, until the condition holds; fails after thirty seconds of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(Duration.ofMillis(100), condition);
    }

    /** As waitFor, moving the main looper's clock on in the given steps. */
    public static void waitFor(Duration step, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown views under root whose text starts with the prefix. */
    public static List<TextView> texts(View root, String prefix) {
        List<TextView> out = new ArrayList<>();
        collect(root, prefix, out);
        return out;
    }

    private static void collect(View view, String prefix, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), prefix, out);
            }
        }
    }

    /** Presses the button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void pressDialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the bottom tabs. */
    public static void openTab(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ticket list of the main screen. */
    public static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.product_display_list);
    }

    /**
     * The display row (a tappable item of a ticket) in the shown ticket list whose text starts
     * with the prefix, or null.
     */
    public static View row(MainActivity main, String prefix) {
        RecyclerView list = list(main);
        if (list == null || !list.isShown()) {
            return null;
        }
        for (TextView text : texts(list, prefix)) {
            View v = text;
            while (v.getParent() instanceof View && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v.hasOnClickListeners() ? v : text;
        }
        return null;
    }

    /** Taps the row of the ticket list whose text starts with the prefix. */
    public static void tap(MainActivity main, String prefix) {
        View row = row(main, prefix);
        if (row == null) {
            throw new AssertionError("no row \"" + prefix + "\" in the ticket list");
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
