package net.valdeza.turunjoukkoliikenne;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app's own start screens the way a user does: the launcher, the region list, the
 * location permission page of the first start, the sign-in choice and the login page.
 */
public final class SignIn {

    private SignIn() {
    }

    /** Opens the launcher activity and waits until the start flow shows the fragment with the tag. */
    public static AppStartActivity launchUntil(String tag) {
        AppStartActivity activity = launch();
        waitForScreen(activity, tag);
        return activity;
    }

    /** Opens the launcher activity as the launcher does. */
    public static AppStartActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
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
        AppStartActivity activity = openLoginChoice();
        activity.findViewById(R.id.loginButton).performClick();
        waitForScreen(activity, "login");
        return activity;
    }

    /** As openLoginChoice(int) with the first region. */
    public static AppStartActivity openLoginChoice() {
        return openLoginChoice(0);
    }

    /**
     * From the launcher through the region list (the region at that place) and, on the first
     * start, the location permission page (granted) to the sign-in choice.
     */
    public static AppStartActivity openLoginChoice(int region) {
        AppStartActivity activity = launchUntil("region");
        chooseRegion(activity, region);
        if ("permission".equals(screen(activity).getTag())) {
            askLocation(activity);
            answerLocation(activity, true, false);
            waitForScreen(activity, "loginSelect");
        }
        return activity;
    }

    /** Picks a region in the list and waits for the next page: permission or sign-in choice. */
    public static void chooseRegion(AppStartActivity activity, int position) {
        ListView regions = activity.findViewById(R.id.region_list);
        regions.performItemClick(regions.getChildAt(position), position, position);
        LocalBackend.waitFor(() -> screen(activity) != null
                && ("permission".equals(screen(activity).getTag()) || "loginSelect".equals(screen(activity).getTag())));
    }

    /**
     * On the permission page of the first start: reads the welcome, then presses on until the app
     * asks the system for the location permission.
     */
    public static void askLocation(AppStartActivity activity) {
        activity.findViewById(R.id.continueButton).performClick();
        activity.findViewById(R.id.continueButton).performClick();
    }

    /**
     * Answers the system's location dialog that the app opened as the user does: allow, or deny
     * (forGood: with "don't ask again", so the system shows no rationale any more).
     */
    public static void answerLocation(AppStartActivity activity, boolean allow, boolean forGood) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("the app did not ask for a permission");
        }
        // the system's dialog was started as an activity; the answer closes it
        shadowOf(activity).getNextStartedActivity();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], !allow && !forGood);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[] {answer});
    }

    /**
     * From the sign-in choice "use without registering": the app creates an anonymous account and
     * then asks for a new PIN.
     */
    public static AppStartActivity openNewPinPage() {
        AppStartActivity activity = openLoginChoice();
        activity.findViewById(R.id.purchaseWithoutRegButton).performClick();
        waitForScreen(activity, "newPin");
        return activity;
    }

    /**
     * From the launcher through "use without registering" and the new PIN page (the hint answered,
     * the PIN typed) to the main activity.
     */
    public static MainActivity useWithoutRegistering(String pin) {
        AppStartActivity activity = openNewPinPage();
        DialogFragment hint = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogUtils");
        ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) activity.findViewById(R.id.newPinArea)).setText(pin);
        activity.findViewById(R.id.new_pin_ok_btn).performClick();
        return waitForMain(activity);
    }

    /** Types the e-mail and password on the login page and presses the login button. */
    public static void typeLogin(AppStartActivity activity, String email, String password) {
        ((TextInputLayout) activity.findViewById(R.id.edLoginInput)).getEditText().setText(email);
        ((TextInputLayout) activity.findViewById(R.id.edPasswordInput)).getEditText().setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Logs a consumer the stand-in backend knows in through the launcher and the login page, and
     * returns the main activity that the app then starts.
     */
    public static MainActivity signIn(String email, String password) {
        AppStartActivity activity = openLoginPage();
        typeLogin(activity, email, password);
        return waitForMain(activity);
    }

    /** Waits until the start flow starts the main activity, and builds it from that intent. */
    public static MainActivity waitForMain(AppStartActivity activity) {
        return mainController(activity).get();
    }

    /** As waitForMain, giving the controller of the main activity. */
    public static ActivityController<MainActivity> mainController(AppStartActivity activity) {
        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            throw new AssertionError("the start flow opened " + main);
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
