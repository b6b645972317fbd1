package api;

import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * A request that PaymentManager sends once setSyncFlag allows it, on the task made by the caller.
 * A refusal goes to the handler's onError.
 */
abstract class TaskFetchCallback implements ValueResult {
    final ResultHandler handler;
    final RequestTask task;

    TaskFetchCallback(ResultHandler handler, RequestTask task) {
        this.handler = handler;
        this.task = task;
    }

    /** The request to send. */
    abstract Request request();

    @Override
    public void onResult(boolean ok, ServerResponse error) {
        if (!ok) {
            handler.onError(error);
            return;
        }
        task.execute(request());
    }
}
