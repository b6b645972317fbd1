package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The service info tab of the main view after sign-in: the alerts document fetched from the
 * backend, its pages filtered by their categories, the traffic page ranked by the chosen service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ServiceAlertsTabTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /** Signs in and waits until the main view has set up its tabs. */
    static MainActivity signIn(LocalBackend backend) {
        // the system creates the manifest's providers when the app starts; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class, "net.payiq.tickets.com.squareup.picasso");
        backend.stub.addConsumer("alerts@example.org", "secret12");
        MainActivity main = SignIn.signIn("alerts@example.org", "secret12");
        // the main view sets up its tabs a moment after it is resumed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Taps the service info tab; with loaded, waits until it shows the pages of the fetched alerts. */
    static ServiceInfoFragment2 tapServiceInfoTab(MainActivity main, boolean loaded) {
        main.findViewById(R.id.menu_info).performClick();
        LocalBackend.waitFor(() -> main.findViewById(R.id.pageTabs) != null
                && (!loaded || ((TabLayout) main.findViewById(R.id.pageTabs)).getTabCount() == 3));
        return (ServiceInfoFragment2) main.getSupportFragmentManager().findFragmentByTag("fragmentServiceInfo");
    }

    static ServiceInfoFragment2 openServiceInfoTab(LocalBackend backend) {
        return tapServiceInfoTab(signIn(backend), true);
    }

    /** Taps the page's tab; returns the page's alert list once it shows alerts. */
    static RecyclerView openPage(ServiceInfoFragment2 tab, int page) {
        TabLayout tabs = tab.getView().findViewById(R.id.pageTabs);
        LocalBackend.waitFor(() -> tabs.getTabCount() > page);
        tabs.getTabAt(page).select();
        RecyclerView list = ((Fragment) tab.pages.get(page)).getView().findViewById(R.id.alerts_list);
        LocalBackend.waitFor(() -> !titles(list).isEmpty());
        return list;
    }

    /** The titles of the alert rows, in order. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.si_alert_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.si_alert_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Lays the list out again after a change of its adapter, as the next frame does. */
    private static void settle(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void trafficAlertsAreRankedByTheChosenServiceAndTheirImageZooms() {
        ServiceInfoFragment2 tab = openServiceInfoTab(backend);
        RecyclerView traffic = openPage(tab, 1);
        // cancellations and announcements, bus first; the news of the ferry timetable is not traffic
        assertEquals(Arrays.asList("Road works", "Timetable change", "Ferry cancelled"), titles(traffic));

        traffic.getRootView().findViewById(R.id.services_boat_switch).performClick();
        settle(traffic);
        assertEquals(Arrays.asList("Ferry cancelled", "Road works", "Timetable change"), titles(traffic));

        row(traffic, "Ferry cancelled").performClick();
        settle(traffic);
        ImageView image = row(traffic, "Ferry cancelled").findViewById(R.id.si_alert_image);
        // the image the stand-in serves (2x2) replaces the placeholder; the image loader hands
        // its results on in batches, a moment apart
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 2;
        });
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent zoom = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + LocalBackend.PORT + "/alert-image.png", zoom.getStringExtra("ImageUrl"));
    }

    @Test
    public void aServiceWithoutAlertsIsToldAndKeepsTheRanking() {
        RecyclerView traffic = openPage(openServiceInfoTab(backend), 1);

        traffic.getRootView().findViewById(R.id.services_bike_switch).performClick();
        settle(traffic);

        TextView told = ShadowDialog.getLatestDialog().findViewById(R.id.text_header);
        assertEquals(traffic.getContext().getString(R.string.no_bike_alerts), told.getText().toString());
        assertEquals(Arrays.asList("Road works", "Timetable change", "Ferry cancelled"), titles(traffic));
    }

    @Test
    public void theNewsPageListsOnlyNews() {
        RecyclerView news = openPage(openServiceInfoTab(backend), 2);
        assertEquals(Arrays.asList("New ferry timetable"), titles(news));
    }

    @Test
    public void withoutTheBackendTheTabOffersARetry() {
        MainActivity main = signIn(backend);
        backend.stub.setReachable(false);
        ServiceInfoFragment2 tab = tapServiceInfoTab(main, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the view model's own retry, due at the same time, fails too; a retry tapped while a
        // request runs only waits for that request
        LocalBackend.waitFor(() -> !Boolean.TRUE.equals(tab.viewModel.getLoading().getValue()));
        TextView text = tab.getView().findViewById(R.id.textView);
        assertEquals(tab.getString(R.string.no_network_message), text.getText().toString());
        Button retry = tab.getView().findViewById(R.id.button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        backend.stub.setReachable(true);
        retry.performClick();
        assertEquals(Arrays.asList("Road works", "Timetable change", "Ferry cancelled"), titles(openPage(tab, 1)));
    }
}
