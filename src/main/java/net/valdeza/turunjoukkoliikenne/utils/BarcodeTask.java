/*
 * Builds one barcode off the UI thread: doInBackground calls the generator's getBarcodeBitmap with
 * the stored arguments, and onPostExecute passes any non-null result to displayBitmap on the UI
 * thread.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.valdeza.turunjoukkoliikenne.views.QrCodeController;

/*
 * Asynchronous task to handle creating barcode.
 */
public class BarcodeTask extends AsyncTask<Void, Void, Bitmap> {

    private final String keyPrefix;
    private final String keySuffix;
    private final String barcodeType;
    private final String barcodeData;
    private final String cacheKey;

    private final BarcodeGenerator generator;
    private final QrCodeController target;

    public BarcodeTask(BarcodeGenerator barcodeGenerator, QrCodeController qrCodeController, String qrKeyPrefix, String qrKeySuffix, String codeType, String codeData, String key) {
        this.generator = barcodeGenerator;
        this.target = qrCodeController;

        keyPrefix = qrKeyPrefix;
        keySuffix = qrKeySuffix;
        barcodeType = codeType;
        barcodeData = codeData;
        // key may be empty; getBarcodeBitmap then derives prefix_suffix itself.
        cacheKey = key;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Void... param) {
        Bitmap bitmap = null;
        try {
            bitmap = generator.getBarcodeBitmap(keyPrefix, keySuffix, barcodeType, barcodeData, cacheKey);
        } catch (com.google.zxing.WriterException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // Null results, from failures or unsupported formats, leave the target view untouched.
        if (result!=null) {
            generator.displayBitmap(target, barcodeType, result);
        }
    }
}
