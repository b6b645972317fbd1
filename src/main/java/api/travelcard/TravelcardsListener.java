package api.travelcard;

import api.model.PurchaseResult;
import org.json.JSONArray;

/**
 * Told of the consumer's travel cards (empty on failure) and the result of the listing request.
 */
public interface TravelcardsListener {
    void onTravelcards(JSONArray travelcards, PurchaseResult result);
}
