package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import api.client.ApiClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Choosing the subjects of my alerts from the tag groups of the alerts document. The alerts tab
 * that fetches the document lives in the main view behind sign-in; here the document the stand-in
 * serves is stored where that tab stores it (alerts.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoSubjectsTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    private static void storeAlertsDocument() throws Exception {
        try (InputStream in = new URL("http://localhost:" + LocalBackend.PORT + "/").openStream()) {
            ApiClient.getInstance().saveFile("alerts.json", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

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
    public void aChosenLineIsSavedAndListedAsMySubject() throws Exception {
        storeAlertsDocument();
        ServiceInfoManageSubjectsActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class).setup().get();
        Button lines = manage.findViewById(R.id.subj_button2);
        assertEquals("Lines", lines.getText().toString());

        lines.performClick();
        Intent open = shadowOf(manage).getNextStartedActivity();
        ActivityController<ServiceInfoSearchActivity> search = Robolectric.buildActivity(ServiceInfoSearchActivity.class, open).setup();
        assertEquals(Arrays.asList("Line 1", "Line 2", "Line 3"), listed(search.get()));
        row(search.get(), "Line 2").performClick();
        search.pause().stop().destroy();

        assertEquals(Arrays.asList("LINE_2"), ApiClient.getInstance().getValue("srvInfoSelections"));
        manage.findViewById(R.id.select_delete).performClick();
        ServiceInfoSearchActivity mine = Robolectric.buildActivity(ServiceInfoSearchActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Line 2 [x]"), listed(mine));
    }

    @Test
    public void withoutAnAlertsDocumentTheScreenCloses() {
        ServiceInfoManageSubjectsActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class).setup().get();
        assertTrue(manage.isFinishing());
    }
}
