/*
 * Receives the result of a consumer fetch and only logs: a mapped error when the result is not a
 * success, or the result's message when the call fails. Both callbacks return false and change no
 * state.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.util.Log;

import api.callback.ResultCallback;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;

class ActivationConsumerListener implements ResultCallback
{
    ActivationConsumerListener(final IqBillingActivationCallback parent)
    {

    }

    @Override
    public boolean onResult(PurchaseResult result)
    {
        // The result is reloaded before the success check reads it.
        result.reload();

        if (!result.isSuccess())
        {
            ErrorDetails error = ErrorMapper.map(result);

            Log.e("IqBillingActivation", "status not accept - consumerGet: " + error.toString());
        }

        return false;
    }

    @Override
    public boolean onError(PurchaseResult result)
    {
        Log.e("IqBillingActivation", "consumerGet - error " + result.getMessage());

        return false;
    }
}
