/*
 * Builds the consumer payment request that TaskFetchCallback runs once the sync check passes. The
 * fields are captured at construction but read only when request() is called, so the login
 * identity comes from the settings store at send time.
 */
package api;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;

import payment.sdk.core.model.ConsumerAccount;
import payment.sdk.core.network.RequestTask;
import payment.sdk.core.protocol.json.JsonBuilder;
import payment.sdk.core.protocol.json.PaymentParser;
import payment.sdk.core.request.Request;
import payment.sdk.core.settings.ResultHandler;

/**
 * PaymentManager.startConsumerTask once setSyncFlag allows it: sends "consumerpayment" for the
 * products with the account, then the extra entries, on the task made by the caller. A refusal
 * goes to onError.
 */
class ConsumerTaskCallback extends TaskFetchCallback {
    final PaymentManager manager;
    final String cacheMode;
    final List products;
    final ConsumerAccount account;
    final HashMap extra;

    ConsumerTaskCallback(PaymentManager manager, ResultHandler handler, String cacheMode, List products,
                         ConsumerAccount account, HashMap extra, RequestTask task) {
        // The superclass keeps the handler and task and decides whether to execute this request or
        // pass the refusal to onError.
        super(handler, task);
        this.manager = manager;
        this.cacheMode = cacheMode;
        this.products = products;
        this.account = account;
        this.extra = extra;
    }

    @Override
    Request request() {
        Request request = new Request("consumerpayment", new JsonBuilder(), new PaymentParser(), cacheMode, null);
        request.put("account_type", account.getType());
        // The account number is optional: when null, the key is left out rather than sent empty.
        if (account.getNumber() != null) {
            request.put("account_number", account.getNumber());
        }
        request.put("login_identity", manager.getSettingsStore().getLoginIdentity());
        // A null product list still sends "product", as an empty JSON array.
        request.put("product", products == null ? new JSONArray() : new JSONArray(products));
        request.putAll(extra);
        return request;
    }
}
