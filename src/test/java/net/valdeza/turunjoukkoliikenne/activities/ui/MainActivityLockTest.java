package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.ArrayList;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AccountTab;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app lock: the main screen that the app opens again asks the PIN again once the set time has
 * passed since it went to the background (0 minutes: always).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLockTest {

    @Rule
    public LocalBackend backend = new LocalBackend();


    @Test
    public void alwaysLockAsksThePinAgainAndThreeWrongPinsLeadToANewPin() {
        Intent intent = signedInWithLock(0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Dialog pin = pinDialog(again);
        EditText pinEdit = pin.findViewById(R.id.pinEdit);
        TextView warning = pin.findViewById(R.id.txtWarning);
        pinEdit.setText("1111");
        assertEquals("Wrong PIN (attempt 1)", warning.getText().toString());
        pinEdit.setText("2222");
        assertEquals("Wrong PIN (attempt 2)", warning.getText().toString());
        pinEdit.setText("3333");
        LocalBackend.waitFor(() -> shows(ShadowDialog.getLatestDialog(), again.getString(R.string.dlg_pin_logout_message)));
        // a registered user gives the password for a new PIN
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChangePinActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPinBeforeTheSetTimeHasPassed() {
        Intent intent = signedInWithLock(1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("AppPinDialog"));
    }

    /**
     * The app lock dialog kept over a turn of the device is built again on the new screen and
     * takes the PIN there; one that the system restores after the process was ended comes back.
     */
    @Test
    public void theLockDialogComesBackAfterARotationAndAfterARestore() {
        ActivityController<MainActivity> main = lockDialogOpen();
        pinDialog(main.get());
        DialogFragment kept = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("AppPinDialog");

        main.recreate();
        assertSame(main.get(), ((ContextWrapper) kept.getDialog().getContext()).getBaseContext());
        ((EditText) kept.getDialog().findViewById(R.id.pinEdit)).setText("4821");
        assertEquals(View.VISIBLE, kept.getDialog().findViewById(R.id.settings).getVisibility());

        Bundle saved = new Bundle();
        main.saveInstanceState(saved).pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        assertSame(restored, ((ContextWrapper) pinDialog(restored).getContext()).getBaseContext());
    }

    /** A signed-in consumer with an app PIN, on the main screen, who opens the app lock dialog. */
    private ActivityController<MainActivity> lockDialogOpen() {
        backend.stub.addConsumer("user@example.org", "secret1");
        AppStartActivity start = SignIn.openLoginPage();
        SignIn.typeLogin(start, "user@example.org", "secret1");
        ActivityController<MainActivity> main = SignIn.mainController(start);
        PaymentManager.getInstance().setPin("4821");
        PaymentManager.getInstance().setPinEnabled(true);
        AccountTab.open(main.get()).findViewById(R.id.app_lock_pin_button).performClick();
        return main;
    }

    /**
     * A signed-in consumer with an app PIN who sets the lock to the minutes (0: always) in the
     * account tab's app lock dialog; then the main screen goes to the background and is closed.
     * Returns the intent the app opens the main screen with.
     */
    private Intent signedInWithLock(int minutes) {
        ActivityController<MainActivity> main = lockDialogOpen();
        Dialog settings = pinDialog(main.get());
        ((EditText) settings.findViewById(R.id.pinEdit)).setText("4821");
        settings.findViewById(R.id.lockAppPinCheckbox).performClick();
        TextView timeout = settings.findViewById(R.id.num_picker_text);
        assertEquals("Always lock the app", timeout.getText().toString());
        // the picker turned as a swipe turns it
        NumberPicker picker = settings.findViewById(R.id.numberPicker);
        picker.setValue(minutes);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, minutes);
        settings.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.pause().stop().destroy();
        return main.getIntent();
    }

    private static Dialog pinDialog(MainActivity activity) {
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
            return f != null && f.getDialog() != null && f.getDialog().findViewById(R.id.pinEdit) != null;
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog")).getDialog();
    }

    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }
}
