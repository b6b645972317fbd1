/*
 * Handles each status poll from the activation signing page and sets the activity's result to
 * match. A status can accept, poll again, report an error or finish the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.session.AppHelpers;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

/**
 * Status 1 means accepted. Status 16 (pending) asks again in two seconds, without finishing. Status 64 finishes. Any other
 * status sets result -153 and shows an error.
 */
class IqBillingActivationCallback implements ErrorCallback
{
    final IqBillingActivationActivity activity;

    @Override
    public boolean onComplete(PurchaseResult result)
    {
        result.reload();

        if (result.getStatusCode() == 1)
        {
            activity.setResult(Activity.RESULT_OK);

            // When the activity's accepted flag is false, it shows the accepted dialog, whose
            // dismiss listener takes over. It then fetches the consumer with a new request
            // reference and cache skipping, without finishing here. When the flag is true, it
            // falls through to finish.
            if (!activity.accepted)
            {
                DialogUtils.showDialog(
                            activity.getSupportFragmentManager(),
                            R.string.sign_iqbilling_dlg_accept_title,
                            R.string.sign_iqbilling_dlg_accept_message)
                        .setOnDismissListener(new ActivationAcceptedListener(this));

                try
                {
                    String ref = AppHelpers.newRequestReference("user_update", "IqBillingActivation consumerget");

                    HashMap options = new HashMap<>();
                    options.put("reference", ref);

                    PaymentManager.getInstance().consumerGet(new ActivationConsumerListener(this), options, "force_skip_cache", false);
                }
                catch (Exception e)
                {
                    // Any exception from building or sending the consumer request still returns
                    // true, and the accepted dialog stays shown.
                    return true;
                }

                return true;
            }
            else
            {
                activity.setResult(Activity.RESULT_OK);
            }
        }
        else if (result.getStatusCode() == 16)
        {
            // Still waiting for the signing on the page: asked again in two seconds while the
            // screen is open.
            if (!activity.isFinishing())
            {
                activity.handler.postDelayed(activity::onWebViewReady, 2000L);
            }
            return true;
        }
        else if (result.getStatusCode() != 64)
        {
            Intent errorIntent = new Intent();
            errorIntent.putExtra("ERROR_MESSAGE", result.getMessage());
            // The message travels in the ERROR_MESSAGE extra with result code -153, and the return
            // value is whatever the error dialog helper returns.
            activity.setResult(-153, errorIntent);

            return ErrorDialogHelper.showError(activity.getSupportFragmentManager(), activity, result);
        }

        // Reached for status 64 and for status 1 when the activity is already accepted.
        activity.finish();

        return true;
    }

    IqBillingActivationCallback(final IqBillingActivationActivity parent)
    {
        activity = parent;
    }
}
