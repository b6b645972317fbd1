package api.travelcard;

import api.model.PurchaseResult;
import org.json.JSONArray;

/**
 * Told of the consumer's travel cards and, when the listing request failed, its result (null on
 * success).
 */
public interface TravelcardsListener {
    void onTravelcards(JSONArray travelcards, PurchaseResult result);
}
