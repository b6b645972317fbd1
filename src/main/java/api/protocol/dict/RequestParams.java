package api.protocol.dict;

import payment.sdk.core.protocol.json.JsonBuilder;

/**
 * Parameter dictionary of an api request; begin() starts an empty one.
 */
public class RequestParams extends JsonBuilder {
    public void begin() {
        reset();
    }
}
