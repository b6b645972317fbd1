package net.valdeza.turunjoukkoliikenne.activities;

import android.util.Log;

import sdk.client.api.callbacks.ResultCallback;
import sdk.client.api.errors.ErrorDetails;
import sdk.client.api.errors.ErrorMapper;
import sdk.client.api.model.PurchaseResult;

/**
 * Only logs. Both paths return false. A result that is not a success is logged with its mapped
 * error details.
 */
class ActivationConsumerListener implements ResultCallback
{
    ActivationConsumerListener(final IqBillingActivationCallback parent)
    {

    }

    @Override
    public boolean onSuccess(PurchaseResult result)
    {
        result.reload();

        if (!result.isSuccess())
        {
            ErrorDetails error = ErrorMapper.map(result);

            Log.e("IqBillingActivation", "status not accept - consumerGet: " + error.toString());
        }

        return false;
    }

    @Override
    public boolean onFailure(PurchaseResult result)
    {
        Log.e("IqBillingActivation", "consumerGet - error " + result.getMessage());

        return false;
    }
}
