package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import java.time.Duration;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its tabs, the "show ticket" notification kept by the background refresh, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void tabsNotificationOfTheValidTicketAndExitConfirmation() {
        // the user has allowed the app's notifications
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        backend.stub.setTicketValidity(TicketScreens.EMAIL, 8_000);
        TicketScreens.tap(main, "Activate");
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Valid until") != null);

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Show Single ticket, adult", shadowOf(shown).getContentText().toString());

        TicketScreens.openTab(main, R.id.menu_shop);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("fragmentProducts").isVisible());

        // the background refresh takes the ended ticket off the notification (the main looper's
        // clock may run ahead of the real one, so it is moved on a second at a time)
        TicketScreens.waitFor(Duration.ofSeconds(1), () -> shadowOf(notifications).size() == 0);

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.buttonCancel).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(main.isFinishing());
    }
}
