package api;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;

import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.StatusParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.fetchListList once setSyncFlag allows it: sends "consumerexternalid" with
 * "external_id" set to the lists as a JSON array of arrays, plus the content entries when given,
 * on the task made by the caller. A refusal goes to onError.
 */
class ListListCallback extends TaskFetchCallback {
    final PaymentManager manager;
    final HashMap content;
    final List lists;

    ListListCallback(PaymentManager manager, ResultHandler handler, HashMap content, List lists, RequestTask task) {
        super(handler, task);
        this.manager = manager;
        this.content = content;
        this.lists = lists;
    }

    @Override
    Request request() {
        Request request = new Request("consumerexternalid", new JsonBuilder(), new StatusParser(), null, null);
        request.put("external_id", new JSONArray(lists));
        request.putAll(content);
        return request;
    }
}
