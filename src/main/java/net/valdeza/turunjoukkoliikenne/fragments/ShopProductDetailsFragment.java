package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PaymentManager;
import api.model.Account;
import api.model.ProductSelection;
import api.purchase.VirtualConsumerManager;
import sdk.core.api.purchase.PurchaseObject;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a product's heading and its display items in a recycler list, and starts the purchase
 * flow. onCreateView has to run before bindProduct, which writes to the heading view. bindProduct
 * has to run before purchaseWithBestAccount, which parses the stored product.
 * purchaseWithBestAccount picks an account and calls startPurchase, which opens a payment,
 * purchase or wizard screen, or asks to add an account when none exists. onActivityResult then
 * finishes the host activity or retries the purchase.
 */
public class ShopProductDetailsFragment extends Fragment
{
	private LinearLayout headingLayout;
	private TextView headingView;
	private RecyclerView recyclerView;
	/**
	 * Created with the fragment rather than the view, so the same adapter is reattached, with a
	 * new listener, each time onCreateView runs.
	 */
	ListAdapter adapter = new ListAdapter();
	
	private JSONObject product;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View vew = inflater.inflate(R.layout.fragment_shop_product_details, container, false);
		headingLayout = (LinearLayout) vew.findViewById(R.id.shop_details_heading_layout);
		headingLayout.setOnClickListener(new HeadingClickListener(this));
		recyclerView = (RecyclerView) vew.findViewById(R.id.shop_details_recyclerview);
		headingView = (TextView) vew.findViewById(R.id.shop_details_heading);
		
		adapter.setListener(new ShopProductDetailsListener(this));
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		
		return vew;
	}

	public void bindProduct(JSONObject json) {
		
		
		this.product = json;
		
		JSONArray itemsFromProduct = json.optJSONArray("display");
		// A product without "display" gets one item of type "shopdetails", so the list never
		// starts empty.
		if (itemsFromProduct == null) {
			itemsFromProduct = new JSONArray();
			JSONObject placeholder = new JSONObject();
			try {
				placeholder.put("type", "shopdetails");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			itemsFromProduct.put(placeholder);
		}
		JSONArray filteredItems = ErrorDialogHelper.prepareDisplayItems(getContext(), itemsFromProduct, json);
		
		// A product without "name" shows an empty heading.
		String heading = json.optString("name", "");
		headingView.setText(heading);
		

		
		adapter.setData(json, filteredItems);
	}

	
	private synchronized void startPurchase(Account account, ProductSelection prods) {
		// VINKA is set when any entry of the selection's "flags" array equals "VINKA"; a missing
		// array leaves it false.
		boolean isVinka = false;
		
		JSONArray flags = prods.getJson().optJSONArray("flags");
		if (flags != null) {
			for (int i = 0; i < flags.length(); ++i) {
				if (flags.optString(i, "").equals("VINKA")) {
					isVinka = true;
					break;
				}
			}
		}
		
		// With a virtual login the account may be null. The target is
		// SelectPaymentPrePurchaseActivity, or the wizard when the product is VINKA, and the
		// result comes back under request code 4.
		if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
			Intent intent = new Intent();
			intent.setClass(this.getContext(), SelectPaymentPrePurchaseActivity.class);
			if (isVinka) {
				intent.setClass(this.getActivity(), TravelOrderWizardActivity.class);
			}
			intent.putExtra("SELECTED_ACCOUNT", account);
			intent.putExtra("SELECTED_PRODUCTS", prods);
			intent.putExtra("PURCHASEOBJECT", purchaseObjectOf(prods, account));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, FROM_TICKET_DETAILS_TO_SELECT_PAYMENT_METHOD);
		} else {

			// Without a login or an account, the user is asked to add one; AccountChoiceListener
			// starts that step on the positive button.
			if (account == null) {
				int titleResid = 0;
				int msgResid = R.string.details_dlg_buy_no_accounts_message;
				int okResid = R.string.dlg_common_button_yes;
				int cancelResid = R.string.dlg_common_button_cancel;
				DialogInterface.OnClickListener listener = new AccountChoiceListener(this, prods);
				DialogUtils.showConfirmDialog(this.getActivity().getSupportFragmentManager(), titleResid, msgResid, okResid, cancelResid, listener);
			} else {
				Intent intent = new Intent();				
				intent.setClass(this.getActivity(), PurchaseActivity.class);
				// PurchaseActivity gets the product as a JSON string. The wizard gets a
				// ProductSelection under the same key, which replaces it. Both read the purchase
				// object.
				intent.putExtra(SELECTED_PRODUCTS, this.product.toString());
				intent.putExtra("PURCHASEOBJECT", purchaseObjectOf(prods, account));
				if (isVinka) {
					intent.setClass(this.getActivity(), TravelOrderWizardActivity.class);
					intent.putExtra(SELECTED_PRODUCTS, ProductSelection.fromJson(this.product));
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(SELECTED_ACCOUNT, account);
				// PURCHASE_PRODUCTS is 2, the same as FROM_DETAILS_TO_PURCHASE, so
				// onActivityResult finishes the host when this returns RESULT_OK.
				startActivityForResult(intent, PURCHASE_PRODUCTS);
			}
		}		
	}
	
	/**
	 * The purchase object the next screens read: the product as base, only variant and
	 * selection, to be paid with the account's type (none without an account).
	 */
	private static PurchaseObject purchaseObjectOf(ProductSelection prods, Account account) {
		ArrayList<ProductSelection> variants = new ArrayList<>();
		variants.add(prods);
		PurchaseObject purchaseObject = new PurchaseObject(prods, variants, account != null ? account.getType() : null, 0L);
		purchaseObject.setSelectedProduct(prods);
		return purchaseObject;
	}

	final synchronized void purchaseWithBestAccount() {
		// Parses the product that bindProduct stored; if bindProduct hasn't run yet, that field is
		// still null.
		ProductSelection prods =ProductSelection.fromJson(this.product);
		double bonusPayment = 0;
		boolean hasBonusPrice = false;

		HashMap<String, Object> map = prods.getPrices();
		
		// The IQ_BONUS value must be a Number, or the cast below throws.
		Object action = map.get("IQ_BONUS");
		if (action != null) {
			hasBonusPrice = true;
			Number price = (Number) action;
			bonusPayment = price.doubleValue();
		}

		Account account = PaymentManager.getInstance().getSettingsStore().findAccount(prods.getAccountId());
		
		// The account stored in the selection is kept only if there is an IQ_BONUS price that its
		// balance covers; with a balance of 5.0 and a bonus price of 7.5, the default account is
		// used.
		if (account == null || !hasBonusPrice || !(account.getBalance() >= bonusPayment)) {
			// Payment account is invalid, use default
			account = PaymentManager.getInstance().getDefaultAccount();
		}
		
		this.startPurchase(account, prods);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// For code 2 the host finishes only on RESULT_OK; for code 4 it finishes on any result;
		// for other codes, such as 1, nothing finishes here.
		if (requestCode == FROM_DETAILS_TO_PURCHASE ? resultCode == Activity.RESULT_OK : requestCode == FROM_TICKET_DETAILS_TO_SELECT_PAYMENT_METHOD) {
			getActivity().finish();
		}
				
		if (requestCode == ADD_BONUS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// After an account is added, the account is chosen again from scratch, so the new
			// account counts if the selection's balance check still fails.
			purchaseWithBestAccount();
		}
	}

	/**
	 * Codes 2 and 4 are checked in onActivityResult, and code 1 is reused by
	 * AccountChoiceListener.
	 */
	public static final int FROM_DETAILS_TO_PURCHASE = 2;
	public static final int FROM_TICKET_DETAILS_TO_SELECT_PAYMENT_METHOD = 4;
	public static final int ADD_BONUS_REQUEST_CODE = 1;
	public static final int PURCHASE_PRODUCTS = 2;
	public static final String SELECTED_PRODUCTS = "SELECTED_PRODUCTS";
	public static final String SELECTED_ACCOUNT = "SELECTED_ACCOUNT";
}
