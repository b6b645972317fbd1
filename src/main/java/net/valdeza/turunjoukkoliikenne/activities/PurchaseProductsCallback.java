/*
 * Handles the response to a product purchase request from the shop detail screen. It first clears
 * the progress dialog and the in-progress flag, then on status 1 reads the "product" array. An
 * empty array sends a webshop reload broadcast and shows a not-buyable dialog; a non-empty one
 * replaces the shop screen with the purchase screen. Any other status, an empty JSON object or a
 * parse failure falls through to the activity's purchase error handling.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import api.model.Account;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

class PurchaseProductsCallback implements ErrorCallback
{
    final ShopDetailActivity activity;
    final Context context;
    final String message;
    /**
     * The account and message pass unchanged into the purchase screen's extras.
     */
    final Account selectedAccount;

    PurchaseProductsCallback(ShopDetailActivity parent, Context loadContext, String messageText, Account account)
    {
        activity = parent;
        context = loadContext;
        message = messageText;
        selectedAccount = account;
    }

    @Override
    public boolean onComplete(PurchaseResult result)
    {
        activity.dismissProgress();
        activity.buyInProgress = false;

        if (result.getStatusCode() == 1)
        {
            JSONObject json = result.getJson();

            json.toString();

            if (json.length() > 0)
            {
                try
                {
                    // getJSONArray throws when "product" is missing or is not an array. The catch
                    // below logs it, and the flow goes on to handlePurchaseError.
                    JSONArray list = json.getJSONArray("product");
                    if (list.length() == 0)
                    {
                        try
                        {
                            Intent buyabilityChanged = new Intent("RELOAD_WEBSHOP");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(buyabilityChanged);
                            DialogUtils.showDialog(
                                    activity.getSupportFragmentManager(),
                                    R.string.not_buyable_now,
                                    0)
                                .setOnDismissListener(new NotBuyableDismissListener(this));
                        }
                        catch (Exception e)
                        {
                            Log.e("ShopDetailActivity", e.getMessage());
                        }
                        // The empty-list case returns true even when showing the dialog fails.
                        return true;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, PurchaseActivity.class);
                    intent.putExtra("PRODUCTS", list.toString());
                    intent.putExtra("MessageText", message);
                    intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
                    // The products travel as JSON text. SINGLE_TOP reuses the purchase screen when
                    // it is already on top, and the shop screen is finished before the new one
                    // starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.finish();
                    activity.startActivity(intent);

                    return true;
                }
                catch (Exception e)
                {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        }

        activity.handlePurchaseError(result);

        return false;
    }
}
