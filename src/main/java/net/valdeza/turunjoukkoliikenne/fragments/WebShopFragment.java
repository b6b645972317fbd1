package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.model.ProductSelection;
import api.purchase.VirtualConsumerManager;
import sdk.core.api.listener.ResultListener;
import sdk.core.api.purchase.PurchaseObject;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.FolixOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop tab: the shop's product page. Choosing a product leads the page to a link of the
 * page's own host whose path holds "buy" followed by the product id(s) (comma separated); the
 * fragment loads those products from the backend and starts the checkout with them.
 */
public class WebShopFragment extends WebPageFragment {

    boolean purchaseInProgress = false;
    boolean requestInProgress = false;
    /** Set while the bad-connection prompt (whose dismissal reconnects and logs in again) is out. */
    boolean reloginPromptShown = false;
    private DialogFragment progressDialog = null;

    @Override
    boolean handleUrl(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        int buyIndex = segments.indexOf("buy");
        if (buyIndex < 0 || buyIndex + 1 >= segments.size()) {
            return super.handleUrl(url);
        }
        // One checkout at a time: a second pick while the first loads is swallowed.
        if (purchaseInProgress) {
            return true;
        }
        ArrayList<String> productIds = new ArrayList<>();
        for (String id : segments.get(buyIndex + 1).split(",")) {
            if (id.length() > 0) {
                productIds.add(id);
            }
        }
        purchaseInProgress = true;
        showProgress();
        PaymentManager.getInstance().getSettingsStore().loadProducts(productIds, new WebShopResponseHandler(this));
        return true;
    }

    void showProgress() {
        if (getActivity() != null && progressDialog == null) {
            try {
                progressDialog = ProgressDialog.show(getActivity().getSupportFragmentManager());
            } catch (Exception e) {
                Log.e("WebShopFragment", "progress not shown", e);
            }
        }
    }

    void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("WebShopFragment", "progress not dismissed", e);
            }
            progressDialog = null;
        }
    }

    /**
     * Starts the checkout with the loaded products: the purchase screen, or the payment method
     * choice first for an anonymous (virtual) consumer. A ride that needs its route goes to its
     * order wizard first, which hands the extras on to the checkout: a "VINKA" product type to the
     * address wizard, a product with a stop list ("list_location") to the stop wizard.
     */
    void completePurchase(PurchaseObject purchaseObject) {
        purchaseInProgress = false;
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), PurchaseActivity.class);
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            intent.setClass(getActivity(), SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("SELECTED_PRODUCTS", purchaseObject.getSelectedProduct());
        }
        ProductSelection selection = purchaseObject.getSelection();
        boolean addressRide = selection != null && selection.getProductType().contains("VINKA");
        if (addressRide || (selection != null && selection.getJson("list_location") != null)) {
            intent.setClass(getActivity(), addressRide ? TravelOrderWizardActivity.class : FolixOrderWizardActivity.class);
            intent.putExtra("MessageText", selection.getMessageText());
        }
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        intent.putExtra("SELECTED_ACCOUNT", PaymentManager.getInstance().getDefaultAccount());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The listener of a client reload: the page is built again with the reloaded login.
     */
    static ResultListener getReloadListener(WebShopFragment owner) {
        return () -> {
            owner.requestInProgress = false;
            owner.reload();
            return true;
        };
    }
}
