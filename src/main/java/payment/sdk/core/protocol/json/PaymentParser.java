package payment.sdk.core.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a "consumerpayment" answer; the content is its "payment" object.
 */
public class PaymentParser extends StatusParser {
    @Override
    protected Object parseContent(JSONObject entry) throws JSONException {
        return entry.getJSONObject("payment");
    }
}
