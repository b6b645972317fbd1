package payment.sdk.core.request;

import java.util.ArrayList;
import java.util.List;

import payment.sdk.core.listener.ResponseListener;
import payment.sdk.core.model.ServerResponse;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.settings.ResultHandler;

/**
 * Sends several requests in one POST. With single set, the handler is called once after all
 * answers: onError with the first failed response, else onSuccess with the last one. Without it,
 * the handler is called for each response.
 */
public class RequestBatch implements ResponseListener {
    private final ResultHandler handler;
    private final boolean single;
    private final List<Request> requests = new ArrayList<>();
    private ServerResponse firstError;
    private int received;

    public RequestBatch(ResultHandler handler, boolean single) {
        this.handler = handler;
        this.single = single;
    }

    public void add(Request request) {
        requests.add(request);
    }

    public void send(String url) {
        received = 0;
        firstError = null;
        new RequestTask(url, this).execute(requests.toArray(new Request[0]));
    }

    @Override
    public void onResponse(ServerResponse response) {
        received++;
        if (!single) {
            deliver(response);
            return;
        }
        if (!response.isSuccess() && firstError == null) {
            firstError = response;
        }
        if (received == requests.size()) {
            deliver(firstError != null ? firstError : response);
        }
    }

    private void deliver(ServerResponse response) {
        if (handler == null) {
            return;
        }
        if (response.isSuccess()) {
            handler.onSuccess(response);
        } else {
            handler.onError(response);
        }
    }
}
