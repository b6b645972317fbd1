/*
 * Reports the end of an activation started from the save click listener. It hides the loading
 * indicator, then either finishes the screen on success or shows the invalid-text view and an
 * error dialog on failure.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.view.View;

import sdk.client.api.listeners.OperationListener;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;

class ActivationResultCallback implements OperationListener
{
    final SaveClickListener parent;

    @Override
    public void onComplete(boolean success, PurchaseResult result)
    {
        parent.activity.hideLoading();

        if (success)
        {
            parent.activity.finish();
        }
        else
        {
            parent.activity.invalidText.setVisibility(View.VISIBLE);

            // A failed null result shows only the invalid text, with no dialog.
            if (result != null)
            {
                int errorCode = result.getErrorCode();

                // For error codes 5, 30 and 8193 the invalid text is hidden again, so only the
                // error dialog shows. Any other code leaves both visible.
                if (errorCode == 5 || errorCode == 30 || errorCode == 8193)
                {
                    parent.activity.invalidText.setVisibility(View.GONE);
                }

                ErrorDialogHelper.showError(parent.activity.getSupportFragmentManager(), parent.activity, result);
            }
        }
    }

    ActivationResultCallback(final SaveClickListener listener)
    {
        parent = listener;
    }
}
