/*
 * Dialog click handler that holds the activity and the store address it may open.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Yes to installing the missing payment app opens its store page.
 */
class MarketRedirectListener implements DialogInterface.OnClickListener {
    final ProcessingPaymentActivity activity;
    final String marketUrl;

    MarketRedirectListener(ProcessingPaymentActivity processingPaymentActivity, String url) {
        this.activity = processingPaymentActivity;
        this.marketUrl = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            } catch (Exception e) {
                Log.e("ProcessingPayment", "No store to open " + marketUrl, e);
            }
        }
    }
}
