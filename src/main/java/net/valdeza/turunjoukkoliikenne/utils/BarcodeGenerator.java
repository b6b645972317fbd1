/*
 * Turns a string into a QR, Aztec, Code 39 or Code 128 bitmap and keeps the results in a map keyed
 * by a cache key, or by prefix_suffix when that key is empty. requestBarcode shows a cached bitmap
 * at once; otherwise it records the key in pendingKeys and starts a BarcodeTask, which calls
 * getBarcodeBitmap off the UI thread and hands the result to displayBitmap. pruneCache drops
 * entries whose keys the caller no longer lists, and close recycles every cached bitmap.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.zxing.EncodeHintType;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.valdeza.turunjoukkoliikenne.views.QrCodeController;
import net.payiq.tickets.R;

/*
 * Generates barcode bitmaps and keeps them in a cache.
 */
public class BarcodeGenerator implements Closeable
{
    /**
     * Maps String keys to Bitmaps, with access guarded by this object's lock. A key can hold null
     * when generation failed, and null reads the same as absent, so such keys are generated again
     * on the next request.
     */
    private Map cache;
    private boolean hideWhileLoading;
    private BitmapCallback listener;
    /**
     * Static, so each new generator overwrites the colours that every instance draws with.
     */
    private static int backgroundColor;
    private static int foregroundColor;

    private BarcodeTask currentTask = null;

    /**
     * Keys whose bitmap a task is already building; requestBarcode checks it so it does not start
     * a second task for the same key, and getBarcodeBitmap removes the key once it has stored a
     * result.
     */
    List pendingKeys;

    @Override
    public void close()
    {
        // Recycling and clearing happen under the same lock that guards every cache lookup; null
        // entries left by failed formats are skipped.
        synchronized (this)
        {
            for (Bitmap i : (Collection<Bitmap>) cache.values())
                if (i != null)
                    i.recycle();
            cache.clear();
        }
    }

    /**
     * Get the barcode bitmap by delivered string. This method should not be called in the
     * UI thread. Please execute it in to AsyncTask.
     */
    public Bitmap getBarcodeBitmap(
            String keyPrefix,
            String keySuffix,
            String codeFormat, String contents, String cacheKey) throws com.google.zxing.WriterException
    {
        {
            // Same key rule as requestBarcode, so both methods agree on where a result lives:
            // prefix "A", suffix "B" and an empty cacheKey give "A_B".
            if (cacheKey.isEmpty())
            {
                // If cacheKey is missing then we create new one by using prefix and suffix
                cacheKey = keyPrefix + "_" + keySuffix;
            }

            Bitmap image;
            // Only the map lookup and store are locked; the encoding itself runs unlocked, so a
            // slow encode does not hold up other callers' cache reads.
            synchronized (this)
            {
                image = (Bitmap) cache.get(cacheKey);
            }
            if (image == null)
            {
                // The character set is read by both encodeQr and encodeAztec; the margin is read
                // only by encodeQr, which gets 2 because the QR case overwrites this 0.
                Map hints = new EnumMap(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 0);

                switch (codeFormat)
                {
                    case "QR":
                        hints.put(EncodeHintType.MARGIN, 2);
                        image = encodeQr(contents, hints);
                        break;
                    case "Code39":
                        // The second argument picks the writer inside createLinearBarcode (3 for
                        // Code 39, 4 for Code 128), and the third is the pixel margin.
                        image = createLinearBarcode(contents, 3, 2);
                        break;
                    case "Code128":
                        image = createLinearBarcode(contents, 4, 2);
                        break;
                    case "Aztec":
                        image = encodeAztec(contents, hints);
                        break;
                    // An explicit "undefined" and any unknown format both yield null, which is
                    // still stored in the cache below.
                    case "undefined":
                        Log.e("BarcodeGenerator", "Error : " + "BARCODE_FIELD_TYPE_UNDEFINED");
                        image = null;
                        break;
                    default:
                        image = null;
                }

                synchronized (this)
                {
                    cache.put(cacheKey, image);
                }
                // The key is removed only after the store, so a request that arrives before the
                // store still sees the key as pending.
                pendingKeys.remove(cacheKey);
            }

            if (image == null)
            {
                Log.e("BarcodeGenerator", "barcode image is null !!");
            }

            return image;
        }
    }

    public void requestBarcode(
            QrCodeController imageView,
            String keyPrefix,
            String keySuffix,
            String codeFormat, String contents, String cacheKey)
    {
        // Key for the cache
        String key = "";
        // An empty cacheKey falls back to prefix_suffix, matching getBarcodeBitmap; the raw
        // cacheKey, not this key, is passed to the task, which derives the same key again.
        if (!cacheKey.isEmpty())
        {
            key = cacheKey;
        }
        else
        {
            key = keyPrefix + "_" + keySuffix;
        }
        Bitmap qr;
        synchronized (this)
        {
            qr = (Bitmap) cache.get(key);
        }

        if (qr == null)
        {
            // QR not exist so check is qr loading ongoing
            if (pendingKeys.contains(key))
            {
                // Already in the processing so just quit.
                return;
            }
            // Recorded before the task starts, so a repeat request for the same key returns above
            // instead of launching a second task.
            pendingKeys.add(key);

            // Use AsyncTask to get background image. This prevents ANR from happening.
            currentTask = new BarcodeTask(this, imageView, keyPrefix, keySuffix, codeFormat, contents, cacheKey);
            // The thread-pool executor lets several barcodes encode in parallel instead of queuing
            // on AsyncTask's serial executor.
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            displayBitmap(imageView, codeFormat, qr);
        }
    }

    public BarcodeGenerator(Context context)
    {
        cache = new HashMap();
        hideWhileLoading = true;
        pendingKeys = Collections.synchronizedList(new ArrayList());
        backgroundColor = ContextCompat.getColor(context, R.color.qr_code_background_color);
        foregroundColor = ContextCompat.getColor(context, R.color.qr_code_foreground_color);
    }

    /**
     * Encoded aztec, returns Bitmap. Called when 'codeFormat' is 'Aztec'.
     **/
    private Bitmap encodeAztec(String contents, Map hints)
    {
        // 33 is the minimum error-correction percentage, and 0 layers lets the encoder choose the
        // symbol size.
        int ecLevel = 33;
        int layers = 0;

        Charset charset = Charset.defaultCharset();
        String charsetName = (String) hints.get(EncodeHintType.CHARACTER_SET);
        if (charsetName != null)
            charset = Charset.forName(charsetName);

        com.google.zxing.common.BitMatrix bitmaxtrix = com.google.zxing.aztec.encoder.Encoder.encode(contents.getBytes(charset), ecLevel, layers).getMatrix();

        // Adds a two-pixel border on every side: a 15x15 symbol becomes a 19x19 bitmap, with
        // bitmap column 2 reading symbol column 0.
        int width = 4 + bitmaxtrix.getWidth();
        int height = 4 + bitmaxtrix.getHeight();

        int[] pixels = new int[width * height];

        for (int row = 0; row < height; ++row)
        {
            int offset = row * width;
            for (int col = 0; col < width; ++col)
            {
                int color = backgroundColor;
                // The bounds test keeps rows and columns 0–1 and the last two in the background
                // colour, and shifts all other pixels by 2 into the symbol.
                if (col > 1 && col < width - 2 && row > 1 && row < height - 2 && bitmaxtrix.get(col - 2, row - 2))
                    color = foregroundColor;

                pixels[offset + col] = color;
            }
        }

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    /**
     * Encodes a linear barcode, returns Bitmap. Called when 'codeFormat' is 'Code128'
     * or 'Code39'.
     **/
    private Bitmap createLinearBarcode(String contents, int format, int margin)
    {
        // Height before rotation
        final int height = 100;

        boolean[] bitMatrix;
        try
        {
            switch (format)
            {
                case 4:
                    // Code 128 contents over 58 characters, or Code 39 contents over 30, are
                    // refused with a log entry and null; accepted contents are upper-cased before
                    // encoding.
                    if (contents.length() <= 58)
                    {
                        com.google.zxing.oned.Code128Writer barCode128 = new com.google.zxing.oned.Code128Writer();
                        bitMatrix = barCode128.encode(contents.toUpperCase());
                    }
                    else
                    {
                        Log.e("BarcodeGenerator", "Too long barcode type 128. Max len is 58 and current is " + contents.length());
                        bitMatrix = null;
                    }
                    break;
                case 3:
                    if (contents.length() <= 30)
                    {
                        com.google.zxing.oned.Code39Writer barcode39 = new com.google.zxing.oned.Code39Writer();
                        bitMatrix = barcode39.encode(contents.toUpperCase());
                    }
                    else
                    {
                        Log.e("BarcodeGenerator", "Too long barcode type 39. Max len is 30 and current is  " + contents.length());
                        bitMatrix = null;
                    }
                    break;
                default:
                    return null;
            }
        }
        catch (Exception e)
        {
            // Any encoder exception, such as a character the symbology cannot hold, yields null
            // instead of propagating.
            return null;
        }

        if (bitMatrix == null)
        {
            return null;
        }

        int bitMatrixWidth = bitMatrix.length;
        int fullWidth = bitMatrixWidth + margin;

        // fullWidth divided by itself is 1, so every module is one pixel wide and left starts at
        // margin / 2; with margin 2 and 67 modules the strip is 69 pixels wide and bars start at x
        // = 1.
        int barWidth = fullWidth / fullWidth;
        int left = (fullWidth - barWidth * bitMatrixWidth) / 2;

        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.common.BitMatrix(fullWidth, height);

        for (int i = 0; i < bitMatrixWidth; ++i, left += barWidth)
        {
            if (bitMatrix[i])
            {
                matrix.setRegion(left, 0, barWidth, height);
            }
        }

        int width = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[width * matrixHeight];

        for (int y = 0; y < matrixHeight; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                pixels[offset + x] = matrix.get(x, y) ? foregroundColor
                        : backgroundColor;
            }
        }

        Bitmap bm = Bitmap.createBitmap(width, matrixHeight, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, matrixHeight);


        // The horizontal strip is rotated 90 degrees, so the returned bitmap is 100 pixels wide
        // and fullWidth pixels tall, with its bars running horizontally.
        Matrix  matrix1 =   new Matrix();
        matrix1.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix1, true);

        return rotated;
    }

    /**
     * Encoded QR, returns Bitmap. Called when 'codeFormat' is 'QR'.
     **/
    private Bitmap encodeQr(String contents, Map hints) throws com.google.zxing.WriterException
    {

        // Content shorter than 212 bytes in the platform default charset gets level M; longer
        // content gets L, which fits more data into a symbol. An ERROR_CORRECTION hint overrides
        // either level.
        com.google.zxing.qrcode.decoder.ErrorCorrectionLevel ecLevel_ = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L;
        if (contents.getBytes().length < 212)
            ecLevel_ = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M;

        // 4 is only the default: a MARGIN hint replaces it, and getBarcodeBitmap passes 2 for QR.
        int margin = 4;

        if (hints != null)
        {
            com.google.zxing.qrcode.decoder.ErrorCorrectionLevel qrECLevel = (com.google.zxing.qrcode.decoder.ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (qrECLevel != null)
                ecLevel_ = qrECLevel;

            Integer qrMargin = (Integer) hints.get(EncodeHintType.MARGIN);
            if (qrMargin != null)
                margin = qrMargin.intValue();

        }

        com.google.zxing.qrcode.encoder.ByteMatrix code = com.google.zxing.qrcode.encoder.Encoder.encode(contents, ecLevel_, hints).getMatrix();

        // The margin is added on both sides: a 25x25 symbol with margin 2 gives a 29x29 bitmap.
        int width = code.getWidth() + (margin * 2);
        int height = code.getHeight() + (margin * 2);
        int outputContent[] = new int[width * height];

        int pos = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int color = backgroundColor;
                // ByteMatrix cells hold 1 for dark modules; pixels outside the margin-shifted area
                // stay in the background colour.
                if (x > margin - 1 && x < width - margin && y > margin - 1 && y < height - margin && code.get(x - margin, y - margin) == 1)
                    color = foregroundColor;

                outputContent[pos + x] = color;
            }

            pos += width;
        }

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setPixels(outputContent, 0, width, 0, 0, width, height);
        return image;
    }

    public void displayBitmap(QrCodeController imageView, String codeFormat, Bitmap image)
    {
        final int width = image.getWidth();
        final int height = image.getHeight();

        int fmt;
        // setMode receives 2 for the two linear formats and 1 for QR, Aztec and anything else.
        if (codeFormat.equals("Code39") || codeFormat.equals("Code128"))
            fmt = 2;
        else
            fmt = 1;

        imageView.setMode(fmt);

        // The listener is told only when fitAndShow returns false. hideWhileLoading, which the
        // constructor sets to true, then hides the image through setImageShown(false) after each
        // display.
        boolean loaded = imageView.fitAndShow(image);
        if (hideWhileLoading)
            imageView.setImageShown(false);
        if ((listener != null) && (!loaded))
            listener.onBitmapReady(imageView, image);
    }

    /**
     * Keys missing from allqrs are gathered first and removed afterwards, because removing during
     * the keySet iteration would break the iterator. Matching uses equals on the key strings, so
     * an empty list empties the cache.
     */
    public void pruneCache(ArrayList allqrs)
    {
        synchronized (this)
        {

            int cacheInitialSize = cache.size();

            synchronized (this)
            {

                ArrayList deleteKeys = new ArrayList();
                Set keys = cache.keySet();
                Iterator k = keys.iterator();
                while (k.hasNext())
                {
                    String key = (String) k.next();
                    if (!allqrs.contains(key))
                    {
                        deleteKeys.add(key);
                    }
                }

                Iterator d = deleteKeys.iterator();
                while (d.hasNext())
                {
                    String key = (String) d.next();
                    cache.remove(key);
                }
            }
        }
    }

    /**
     * Called with the cache keys of every barcode the ticket list now shows: the bitmaps of
     * tickets no longer listed are dropped.
     */
    public void loadImages(ArrayList images)
    {
        pruneCache(images);
    }

    /**
     * Draws one product's barcode: the code (serial) and data in the given format, cached under
     * cacheName. Options are not needed by the formats drawn here.
     */
    public void loadBarcode(QrCodeController imageView, String code, String codeFormat, String data,
                            org.json.JSONObject options, String cacheName)
    {
        // data is passed as both the key suffix and the contents, so with an empty cacheName the
        // key becomes code_data.
        requestBarcode(imageView, code, data, codeFormat, data, cacheName);
    }

    public void setHideWhileLoading(boolean value)
    {
        hideWhileLoading = value;
    }

    public void setListener(BitmapCallback value)
    {
        listener = value;
    }
}
