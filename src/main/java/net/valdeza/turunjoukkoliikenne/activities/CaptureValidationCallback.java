/*
 * Handles the outcome of a ticket validation started from the capture screen. Every path first
 * dismisses the progress dialog and broadcasts a ticket-list refresh that skips the cache. A
 * successful result shows a status dialog and schedules dismissal, and a failed result shows an
 * error dialog and schedules finish. A call error is handled by its error code, and both callbacks
 * return true.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

import api.PaymentManager;
import api.callback.ResultCallback;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.dialogs.ValidationErrorDialogFragment;
import net.valdeza.turunjoukkoliikenne.dialogs.ValidationStatusDialogFragment;
import net.payiq.tickets.R;

class CaptureValidationCallback implements ResultCallback
{
    final CaptureActivity activity;

    CaptureValidationCallback(final CaptureActivity parent)
    {
        activity = parent;
    }

    @Override
    public boolean onResult(PurchaseResult result)
    {
        CaptureActivity.dismissProgress(activity);

        // The refresh goes through the local broadcast manager of the payment manager's context,
        // so only receivers registered in this process for this action get it.
        Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
        intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "force_skip_cache");
        LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext()).sendBroadcast(intent);

        if (result.isSuccess())
        {
            ValidationStatusDialogFragment fragment;

            // For the "start" stamp action the end time is passed as 0, so the dialog gets only
            // the start time. Any other action passes the product's end time.
            if (activity.stampAction.equals("start"))
            {
                fragment = new ValidationStatusDialogFragment();
                fragment.setStatusArguments(
                        activity.product.getName(),
                        activity.product.getStartTime(),
                        0,
                        ErrorMapper.map(result).getType());
            }
            else
            {
                fragment = new ValidationStatusDialogFragment();
                fragment.setStatusArguments(
                        activity.product.getName(),
                        activity.product.getStartTime(),
                        activity.product.getEndTime(),
                        ErrorMapper.map(result).getType());
            }

            fragment.show(activity.getSupportFragmentManager(), "validationComplete");

            activity.scheduleDismiss();
        }
        else
        {
            String msg = ErrorMapper.map(result).getMessage();

            // A null or empty mapped message falls back to the invalid-ticket string resource, so
            // the error dialog always gets text.
            if (msg == null || msg.isEmpty())
            {
                msg = activity.getString(R.string.dialog_validation_denied_invalid_ticket_message);
            }

            ValidationErrorDialogFragment error = new ValidationErrorDialogFragment();
            error.setErrorArguments(activity.product.getName(),
                    activity.product.getStartTime(),
                    activity.product.getEndTime(),
                    msg);
            // Shown under the same "validationComplete" tag as the success dialog.
            error.show(activity.getSupportFragmentManager(), "validationComplete");

            activity.scheduleFinish();
        }

        return true;
    }

    @Override
    public boolean onError(PurchaseResult result)
    {
        Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
        intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "force_skip_cache");
        LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext()).sendBroadcast(intent);

        CaptureActivity.dismissProgress(activity);

        // Code 1 shows the no-network message. Code 27 shows the result's own message only when it
        // is non-empty, and otherwise does nothing more. Every other code calls finishCancelled on
        // the capture screen.
        switch (result.getErrorCode())
        {
            case 1:
                activity.showValidationDialog(activity.getResources().getString(R.string.startup_no_network_no_user_msg));
                break;

            case 27:
                if (result.getMessage() != null && !"".equals(result.getMessage()))
                {
                    activity.showValidationDialog(result.getMessage());
                }
                break;

            default:
                CaptureActivity.finishCancelled(activity);
        }

        return true;
    }
}
