package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.AppProcess;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.SignIn;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Choosing the subjects of my alerts from the tag groups of the alerts document that the service
 * info tab fetched, and the tab's own page then filtered by them, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ServiceInfoSubjectsTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    /** The subjects the search screen lists, as their shown titles, in order. */
    private static List<String> listed(ServiceInfoSearchActivity search) {
        RecyclerView list = search.findViewById(R.id.si_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.title);
            titles.add(box.getText() + (box.isChecked() ? " [x]" : ""));
        }
        return titles;
    }

    private static CheckBox row(ServiceInfoSearchActivity search, String title) {
        RecyclerView list = search.findViewById(R.id.si_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.title);
            if (title.contentEquals(box.getText())) {
                return box;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aLineChosenFromTheTabFiltersMyAlertsAlsoAfterARestart() {
        ServiceInfoFragment2 tab = ServiceAlertsTabTest.openServiceInfoTab(backend);
        View own = ((Fragment) tab.pages.get(0)).getView();
        assertEquals(View.VISIBLE, own.findViewById(R.id.no_subjects_to_follow).getVisibility());

        own.findViewById(R.id.manage_subjects_button).performClick();
        ServiceInfoManageSubjectsActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        Button lines = manage.findViewById(R.id.subj_button2);
        assertEquals("Lines", lines.getText().toString());
        // the alerts have no group of categories
        assertEquals(View.GONE, manage.findViewById(R.id.subj_button5).getVisibility());
        lines.performClick();
        ActivityController<ServiceInfoSearchActivity> search = Robolectric.buildActivity(ServiceInfoSearchActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("Line 1", "Line 2", "Line 3"), listed(search.get()));
        row(search.get(), "Line 3").performClick();
        search.pause().stop().destroy();

        manage.findViewById(R.id.select_delete).performClick();
        ServiceInfoSearchActivity mine = Robolectric.buildActivity(ServiceInfoSearchActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Line 3 [x]"), listed(mine));

        // back on the tab, the own page shows the alerts of line 3 when it is selected again
        ServiceAlertsTabTest.openPage(tab, 1);
        assertEquals(Arrays.asList("Road works"), ServiceAlertsTabTest.titles(ServiceAlertsTabTest.openPage(tab, 0)));

        // and still after the app is started again
        AppProcess.restart();
        MainActivity main = SignIn.waitForMain(SignIn.launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServiceInfoFragment2 again = ServiceAlertsTabTest.tapServiceInfoTab(main, true);
        // the tab shows the alerts it keeps at once; its pages are laid out with the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Road works"), ServiceAlertsTabTest.titles(ServiceAlertsTabTest.openPage(again, 0)));
    }

    @Test
    public void withoutAnAlertsDocumentTheScreenCloses() {
        ServiceInfoManageSubjectsActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class).setup().get();
        assertTrue(manage.isFinishing());
    }
}
