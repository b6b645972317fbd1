/*
 * Tests choosing a region on first start and changing it from the sign-in choice. The name helper
 * reads a row label from the region list. The first choice is checked on the login choice screen,
 * and a later change is checked against the region code in PaymentManager and the activity it
 * starts.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import api.PaymentManager;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the region on the first start, and changing it later from the sign-in choice. */
@RunWith(RobolectricTestRunner.class)
public class RegionFragmentTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /**
     * Reads the text1 label of a row taken with getChildAt, so position must be one of the rows
     * currently laid out.
     */
    private static String name(ListView regions, int position) {
        return ((TextView) regions.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void chosenRegionIsShownAndCanBeChangedLater() {
        AppStartActivity activity = SignIn.launchUntil("region");
        ListView regions = activity.findViewById(R.id.region_list);
        // The stub offers exactly two regions, which lets the later step pick the other one by
        // index.
        assertEquals(2, regions.getAdapter().getCount());
        String chosen = name(regions, 1);
        SignIn.chooseRegion(activity, 1);
        SignIn.askLocation(activity);
        SignIn.answerLocation(activity, true, false);
        SignIn.waitForScreen(activity, "loginSelect");
        // The login choice screen shows the label of the region chosen earlier.
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.txtRegion)).getText().toString());
        String chosenCode = PaymentManager.getInstance().getRegionCode();

        activity.findViewById(R.id.regionLayout).performClick();
        SignIn.waitForScreen(activity, "region");
        // Picks whichever of the two rows is not the current region: row 1 if row 0 carries the
        // chosen name, otherwise row 0.
        int other = name(regions, 0).equals(chosen) ? 1 : 0;
        regions.performItemClick(regions.getChildAt(other), other, other);
        // Changing the region starts NotificationProcessActivity instead of opening another page,
        // so the test polls until Robolectric records a started activity.
        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationProcessActivity.class.getName(), restart.getComponent().getClassName());
        // The region code held by PaymentManager changes with the new choice.
        assertNotEquals(chosenCode, PaymentManager.getInstance().getRegionCode());
    }
}
