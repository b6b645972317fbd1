package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account tab of the main activity: opens it as the user does, by its item in the bottom
 * navigation, and starts the app as the anonymous user ("use without registering").
 */
public final class AccountTab {

    private AccountTab() {
    }

    /** Opens the account tab and returns the view of the settings page it shows. */
    public static View open(MainActivity main) {
        // the main activity sets up its tabs a moment after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.menu_account);
        LocalBackend.waitFor(() -> page(main) != null);
        return page(main);
    }

    /** The shown settings page (registered or anonymous user), or null. */
    public static View page(MainActivity main) {
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("fragmentSettings");
        if (settings == null || !settings.isVisible() || settings.getView() == null) {
            return null;
        }
        return settings.getView();
    }

    /** From the launcher through the sign-in choice's "use without registering" to the main activity. */
    public static MainActivity startAnonymous() {
        return SignIn.useWithoutRegistering("1234");
    }

    /** Presses the row of the account page and builds the screen it opens, which must be of the class. */
    public static <T extends Activity> T openRow(MainActivity main, int row, Class<T> type) {
        open(main).findViewById(row).performClick();
        return next(main, type);
    }

    /** Builds the activity that the screen started last, which must be of the class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        LocalBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the screen opened " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses a button (e.g. DialogInterface.BUTTON_POSITIVE) of the dialog shown last. */
    public static void answerDialog(int button) {
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
