/*
 * Starts the backend stub through the rule and opens the launcher activity with the same intent
 * the launcher sends. It waits until the start flow has moved past its "splash" fragment, then
 * prints that fragment's tag and every non-empty text that is on screen. Finally it renders the
 * window into a PNG file.
 */
package net.valdeza.turunjoukkoliikenne;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: starts the stand-in backend, opens the
 * launcher activity as the launcher would, follows the app's start flow to its first screen,
 * prints the texts that the screen shows and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Before start() runs, the rule binds the backend stub to the configured port. Afterwards it
     * stops the stub and ends the app process.
     */
    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
        // The visible fragment is looked up again on every poll, because the flow keeps replacing
        // fragments. Null means nothing is visible yet. The wait throws an AssertionError after
        // thirty seconds.
        LocalBackend.waitFor(() -> shownFragment(activity) != null && !"splash".equals(shownFragment(activity).getTag()));
        System.out.println("Screen: " + shownFragment(activity).getTag());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode is
        // what lets draw() put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * When more than one fragment is visible, the one later in the manager's list wins. Returns
     * null when none is visible.
     */
    private static Fragment shownFragment(AppStartActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown = fragment;
            }
        }
        return shown;
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
