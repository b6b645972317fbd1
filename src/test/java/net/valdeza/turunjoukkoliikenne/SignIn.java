package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.robolectric.Robolectric;

/**
 * Drives the app's own start screens the way a user does: the launcher, the region list, the
 * sign-in choice and the login page.
 */
public final class SignIn {

    private SignIn() {
    }

    /** Opens the launcher activity and waits until the start flow shows the fragment with the tag. */
    public static AppStartActivity launchUntil(String tag) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
        waitForScreen(activity, tag);
        return activity;
    }

    /** The fragment of the start flow that is shown now, or null. */
    public static Fragment screen(AppStartActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown = fragment;
            }
        }
        return shown;
    }

    public static void waitForScreen(AppStartActivity activity, String tag) {
        LocalBackend.waitFor(() -> screen(activity) != null && tag.equals(screen(activity).getTag()));
    }

    /** From the launcher through the region list and the sign-in choice to the login page. */
    public static AppStartActivity openLoginPage() {
        AppStartActivity activity = launchUntil("region");
        ListView regions = activity.findViewById(R.id.region_list);
        regions.performItemClick(regions.getChildAt(0), 0, 0);
        waitForScreen(activity, "loginSelect");
        activity.findViewById(R.id.loginButton).performClick();
        waitForScreen(activity, "login");
        return activity;
    }

    /** Types the e-mail and password on the login page and presses the login button. */
    public static void typeLogin(AppStartActivity activity, String email, String password) {
        ((TextInputLayout) activity.findViewById(R.id.edLoginInput)).getEditText().setText(email);
        ((TextInputLayout) activity.findViewById(R.id.edPasswordInput)).getEditText().setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }
}
