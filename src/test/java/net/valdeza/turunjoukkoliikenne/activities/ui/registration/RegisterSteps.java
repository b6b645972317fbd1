package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.robolectric.Robolectric;

/**
 * Drives the registration pages as a user does, after the start flow has set up the region: the
 * activity is opened with the intent the terms step opens it with (askPhone).
 */
public final class RegisterSteps {

    private RegisterSteps() {
    }

    /** As open(int) with the first region. */
    public static RegistrationActivity open() {
        return open(0);
    }

    /**
     * Opens the start flow with the region at that place of the list up to the sign-in choice,
     * then the registration with the phone pages.
     */
    public static RegistrationActivity open(int region) {
        SignIn.openLoginChoice(region);
        return Robolectric.buildActivity(RegistrationActivity.class, new Intent().putExtra("askPhone", true))
                .setup().get();
    }

    /** Fills the e-mail page and presses Next. */
    public static void typeEmail(RegistrationActivity activity, String email, String password) {
        View page = page(activity, "fragmentRegisterLogin");
        type(page, R.id.edRegistrationEmail, email);
        type(page, R.id.edRegistrationPassword, password);
        page.findViewById(R.id.btnNext).performClick();
    }

    /** Fills the phone page, presses Next, and sends on the confirmation page. */
    public static void typePhoneAndSend(RegistrationActivity activity, String phone) {
        View page = page(activity, "fragmentPhoneNumber");
        type(page, R.id.edRegistrationPhone, phone);
        page.findViewById(R.id.btnNext).performClick();
        page(activity, "fragmentPhoneVerify").findViewById(R.id.send_verification_button).performClick();
    }

    /** Registers a new consumer through all pages; returns the intent the app then starts. */
    public static Intent register(String email, String password, String phone) {
        RegistrationActivity activity = open();
        typeEmail(activity, email, password);
        typePhoneAndSend(activity, phone);
        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static View page(RegistrationActivity activity, String name) {
        LocalBackend.waitFor(() -> activity.fragments.get(name).getView() != null);
        return activity.fragments.get(name).getView();
    }

    public static void type(View page, int layout, String text) {
        ((TextInputLayout) page.findViewById(layout)).getEditText().setText(text);
    }
}
