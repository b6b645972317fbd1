/*
 * Handles the answer to a pickup-time query in the travel order wizard. It clears the activity's
 * fetchStarted flag, then on status 1 collects the available timestamps from the response JSON. If
 * no reason is left it passes them to the TravelOrderConfirmFragment at index 3 and switches to
 * page 3. Otherwise it shows an error on the PickupTimeFragment at index 2, which also happens for
 * any non-1 status. Progress is hidden afterwards, and the method always returns false.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.util.Log;

import api.error.ErrorMapper;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.fragments.PickupTimeFragment;
import net.valdeza.turunjoukkoliikenne.fragments.TravelOrderConfirmFragment;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

class TravelOrderWizardTimesCallback implements ErrorCallback {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardTimesCallback ( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete ( PurchaseResult result ) {
        // Cleared first, before any parsing, so the flag is reset even when parsing below throws.
        activity.fetchStarted = false;
        final ArrayList < String > times = new ArrayList <>();
        if ( result.getStatus ( ) == 1 ) {
            JSONObject respJson = result.getResponseJson ( );
            // A status-1 answer without a response body shows nothing and changes no page; only
            // progress is hidden.
            if ( respJson != null && respJson.length ( ) > 0 ) {
                try {
                    JSONArray productinfos = respJson.getJSONArray ( "product" );
                    String errorMessage = "";

                    for ( int i = 0; i < productinfos.length ( ); i ++ ) {
                        final JSONObject product = productinfos.getJSONObject ( i );
                        // getString throws when a product lacks this key, which ends parsing in
                        // the catch. The variable is overwritten for each product, so only the
                        // last product's reason decides the branch below. For example, if product
                        // 0 has a reason and product 1 has none, product 1's times are used and
                        // the page switches.
                        errorMessage = product.getString ( "available_times_reason" );
                        if ( errorMessage.length ( ) == 0 ) {
                            // Only products with an empty reason contribute timestamps; they are
                            // kept as the raw strings from the response.
                            JSONArray infos = product.getJSONArray ( "available_times" );
                            for ( int j = 0; j < infos.length ( ); j ++ ) {
                                JSONObject info = infos.getJSONObject ( j );
                                String timeStr = info.getString ( "timestamp" );
                                times.add ( info.getString ( "timestamp" ) );
                            }
                        }
                    }

                    // An empty reason after the loop also covers an empty product array, which
                    // switches to page 3 with an empty time list.
                    if ( errorMessage.length ( ) == 0 ) {
                        // Send the selectable pickup times to the confirmation fragment (load them up and display)
                        ( (TravelOrderConfirmFragment) activity.fragments.get ( 3 ) ).updatePickupTimes ( times );
                        TravelOrderWizardActivity.setPage ( activity, 3 );
                    } else {
                        ( (PickupTimeFragment) activity.fragments.get ( 2 ) ).showError ( errorMessage );
                    }
                } catch ( Exception e ) {
                    // JSON errors are only logged. No error is shown and the page stays as it is,
                    // but progress is still hidden below.
                    Log.e ( "TravelOrderWizardAct", e.getMessage ( ) );
                }
            }
        } else {
            // The default text is kept unless status is 0 and ErrorMapper gives a non-empty user
            // message.
            String userMessage = activity.getString ( R.string.no_ride_found );
            if ( result.getStatus ( ) == 0 ) {
                final String mu = ErrorMapper.map ( result ).getUserMessage ( );
                if ( mu != null && mu.length ( ) > 0 )
                    userMessage = mu;
            }
            ( (PickupTimeFragment) activity.fragments.get ( 2 ) ).showError ( userMessage );
        }
        TravelOrderWizardActivity.hideProgress ( activity );
        return false;
    }
}
