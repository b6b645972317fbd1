/*
 * Runs a follow-up consumer lookup once an earlier request has answered. A failed earlier result
 * goes straight to the consumer callback. On success it builds a "consumerget" request with the
 * stored login identity and the given reference. The request is signed with PaymentManager's
 * session credentials and started through an ApiRequestHandler, which is given the same callback.
 */
package api.purchase;

import api.PaymentManager;
import api.ResponseCallback;
import api.model.PurchaseResult;
import api.protocol.dict.RequestParams;
import api.protocol.dict.ResponseParser;
import api.request.ApiRequest;
import api.request.ApiRequestHandler;

class ConsumerGetCallback implements ResponseCallback {
  final String serviceTag;
  final SettingsStore userData;
  final ConsumerCallback callback;
  final
  Boolean loginFlag;
  final
  String reference;

  ConsumerGetCallback(SettingsStore userData, ConsumerCallback callback, String serviceTag, Boolean loginFlag, String reference) {
    this.userData = userData;
    this.callback = callback;
    this.serviceTag = serviceTag;
    this.loginFlag = loginFlag;
    this.reference = reference;
  }

  @Override
  public void onResponse(boolean success, PurchaseResult result) {
    if (!success) {
      callback.onResult(result);
      return;
    }
    boolean session_enabled = true;
    ApiRequestHandler requestHandler = new ApiRequestHandler(callback, session_enabled);
    ApiRequest get = new ApiRequest("consumerget", new RequestParams(), new ResponseParser(), serviceTag, null);

    // loginFlag is a Boolean that is unboxed here, so it must be non-null; when true, the request
    // is sent to the "login" service instead of the default one.
    if (loginFlag) {
      get.setService("login");
    }
    get.addParam("login_identity", userData.getLoginIdentity());
    get.addParam("reference", reference);
    get.setAuthUser(PaymentManager.getInstance().getSessionUser());
    get.setAuthPassword(PaymentManager.getInstance().getSessionPassword());
    requestHandler.addRequest(get);
    requestHandler.start(PaymentManager.getInstance().getContext());
  }
}
