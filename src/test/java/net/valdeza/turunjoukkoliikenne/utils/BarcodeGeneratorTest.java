/*
 * Robolectric tests with native graphics draw ticket codes with BarcodeGenerator and decode each
 * drawing back with ZXing. draw() puts the bitmap on a white margin, as the screen does, and turns
 * linear codes a quarter turn so that the reader crosses their bars. The tests then compare the
 * decoded format and text with what was drawn. A format the generator does not know gives null
 * instead of a bitmap.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ticket code formats the list and the code dialog draw: each drawing reads back as the ticket's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeGeneratorTest {

    private final BarcodeGenerator generator = new BarcodeGenerator(RuntimeEnvironment.getApplication());

    private Result draw(String format, String code) throws Exception {
        Bitmap drawn = generator.getBarcodeBitmap("SN1", "S-A", format, code, format + code);
        // Any format whose name begins with Code is treated as a linear code and turned.
        if (format.startsWith("Code")) {
            // linear codes are drawn with horizontal bars: read them as a scanner held along the bars
            android.graphics.Matrix turn = new android.graphics.Matrix();
            // A -90 degree turn makes the horizontal bars vertical, and ZXing's one-dimensional
            // readers scan across rows of the image.
            turn.postRotate(-90);
            drawn = Bitmap.createBitmap(drawn, 0, 0, drawn.getWidth(), drawn.getHeight(), turn, false);
        }
        // as on the screen: the code on the white background of its view
        Bitmap bitmap = Bitmap.createBitmap(drawn.getWidth() + 60, drawn.getHeight() + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(drawn, 30, 30, null);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search the image more thoroughly before giving up.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // decode throws when it finds no code, so an unreadable drawing fails the test rather than
        // giving a null result.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints);
    }

    @Test
    public void twoDimensionalCodesKeepTheTicketData() throws Exception {
        assertEquals(BarcodeFormat.QR_CODE, draw("QR", "test-shop:8428961198:1797451387500").getBarcodeFormat());
        assertEquals("test-shop:8428961198:1797451387500", draw("QR", "test-shop:8428961198:1797451387500").getText());
        assertEquals(BarcodeFormat.AZTEC, draw("Aztec", "test-shop:8428961198:1797451387500").getBarcodeFormat());
        assertEquals("test-shop:8428961198:1797451387500", draw("Aztec", "test-shop:8428961198:1797451387500").getText());
    }

    @Test
    public void linearCodesCarryTheCodeInCapitals() throws Exception {
        assertEquals(BarcodeFormat.CODE_128, draw("Code128", "sn-8428961198").getBarcodeFormat());
        // Lower-case input reads back in capitals: sn-8428961198 comes back as SN-8428961198 in
        // both linear formats.
        assertEquals("SN-8428961198", draw("Code128", "sn-8428961198").getText());
        assertEquals(BarcodeFormat.CODE_39, draw("Code39", "sn-8428961198").getBarcodeFormat());
        assertEquals("SN-8428961198", draw("Code39", "sn-8428961198").getText());
    }

    @Test
    public void anUndefinedFormatDrawsNothing() throws Exception {
        // An unknown format name gives null rather than an empty bitmap.
        assertNull(generator.getBarcodeBitmap("SN1", "S-A", "undefined", "8428961198", "u"));
    }
}
