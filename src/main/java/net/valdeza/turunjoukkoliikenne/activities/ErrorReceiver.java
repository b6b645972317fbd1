/*
 * Receives any broadcast and puts the web page error text into the web view screen's error view.
 * It does nothing while that view is still null.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.payiq.tickets.R;

class ErrorReceiver extends BroadcastReceiver
{
    final WebViewActivity activity;

    ErrorReceiver(final WebViewActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (activity.errorView != null)
        {
            activity.errorView.setText(R.string.web_page_error);
        }
    }
}
