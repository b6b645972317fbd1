/*
 * Handles the buttons of the no-accounts confirm dialog opened by ShopProductDetailsFragment. On
 * the positive button it starts AddConsumerAccountActivity for a result with
 * ADD_BONUS_REQUEST_CODE, passing the selection's price keys as ALLOWED_ACCOUNTS. When that
 * activity returns OK, the fragment's onActivityResult retries the purchase.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import api.model.ProductSelection;

import java.util.Set;

import net.valdeza.turunjoukkoliikenne.activities.AddConsumerAccountActivity;

class AccountChoiceListener implements DialogInterface.OnClickListener
{
	final ShopProductDetailsFragment fragment;
	final ProductSelection prods;
	
	AccountChoiceListener(ShopProductDetailsFragment fragment, ProductSelection prods) {
		this.fragment = fragment;
		this.prods = prods;
	}
	
	@Override
   	public void onClick(DialogInterface dialog, int which)
   	{
	    Intent intent = new Intent(fragment.getActivity(), AddConsumerAccountActivity.class);
	    
	    Set<String> set = prods.getPrices().keySet();
	    String[] allowedAccounts = set.toArray(new String[set.size()]);

	    intent.putExtra("ALLOWED_ACCOUNTS", allowedAccounts);
	    
	    // The intent is built for every button, but only the positive button launches it.
	    if (which == DialogInterface.BUTTON_POSITIVE) {
	        fragment.startActivityForResult(intent, ShopProductDetailsFragment.ADD_BONUS_REQUEST_CODE);
	    }
   	}
}
