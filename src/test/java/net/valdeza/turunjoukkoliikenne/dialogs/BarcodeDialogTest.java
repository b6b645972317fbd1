package net.valdeza.turunjoukkoliikenne.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;
import java.util.Collections;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.LocalBackend;
import net.valdeza.turunjoukkoliikenne.TicketScreens;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Showing a valid ticket's code from the ticket list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeDialogTest {

    @Rule
    public LocalBackend backend = new LocalBackend();

    @Test
    public void validTicketShowsItsCodeUntilItExpires() throws Exception {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "single-adult");
        backend.stub.setTicketValidity(TicketScreens.EMAIL, 8_000);
        TicketScreens.tap(main, "Activate");
        TicketScreens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Valid until") != null);
        openCode(main);

        assertEquals(backend.stub.tickets(TicketScreens.EMAIL).get(0).get("barcodeData"), code(dialog(main)));
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BarcodeDialog).count());
        // the tickets are reloaded when the ticket ends (by the app's scheduled reload, which may
        // come early while the main looper's clock runs ahead of the real one)
        TicketScreens.waitFor(Duration.ofSeconds(1), () -> dialog(main) == null);
    }

    /** A linear code at the default density, where QrCodeController places it centred at a fixed size. */
    @Test
    public void code128TicketShowsItsCode() throws Exception {
        MainActivity main = TicketScreens.signInWithTickets(backend.stub, "week-adult");
        TicketScreens.tap(main, "Activate");
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Stamp") != null);
        openCode(main);

        assertEquals(String.valueOf(backend.stub.tickets(TicketScreens.EMAIL).get(0).get("barcodeData")).toUpperCase(), code(dialog(main)));
    }

    /**
     * The code kept over a turn of the device is drawn again on the new screen; a dialog that the
     * system restores after the process was ended, without its ticket, closes.
     */
    @Test
    public void codeComesBackAfterARotationAndARestoredDialogCloses() throws Exception {
        ActivityController<MainActivity> controller = TicketScreens.ticketsShown(backend.stub, "week-adult");
        MainActivity main = controller.get();
        TicketScreens.tap(main, "Activate");
        TicketScreens.waitFor(() -> TicketScreens.row(main, "Stamp") != null);
        BarcodeDialog kept = openCode(main);

        controller.recreate();
        assertSame(controller.get(), ((ContextWrapper) kept.getDialog().getContext()).getBaseContext());
        TicketScreens.waitFor(() -> code(kept) != null);

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(saved).get();
        TicketScreens.waitFor(() -> dialog(restored) == null);
    }

    /** Taps the ticket's code in the list and waits until the dialog draws it. */
    private static BarcodeDialog openCode(MainActivity main) {
        ((View) TicketScreens.list(main).findViewById(R.id.displayBarcodeImage).getParent()).performClick();
        TicketScreens.waitFor(() -> dialog(main) != null && code(dialog(main)) != null);
        return dialog(main);
    }

    private static BarcodeDialog dialog(MainActivity main) {
        return (BarcodeDialog) main.getSupportFragmentManager().findFragmentByTag("BarcodeDialog");
    }

    /** The text of the code drawn in the dialog, or null while none is drawn. */
    private static String code(BarcodeDialog dialog) {
        if (dialog.getDialog() == null) {
            return null;
        }
        ImageView image = dialog.getDialog().findViewById(R.id.displayBarcodeImage);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // a linear code is drawn with horizontal bars: read it along the bars, on its view's white
        Matrix turn = new Matrix();
        turn.postRotate(shown.getHeight() > shown.getWidth() ? -90 : 0);
        shown = Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight(), turn, false);
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth() + 60, shown.getHeight() + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(shown, 30, 30, null);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }
}
