package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;

import java.util.ArrayList;

/**
 * Stores the first product of a successful product fetch and loads its map data. Every outcome
 * hides the spinner.
 */
class ProductFetchCallback implements ErrorCallback {
    final FolixOrderWizardActivity activity;

    ProductFetchCallback(FolixOrderWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(PurchaseResult result) {
        if (result.getStatus() == 1) {
            ArrayList<ProductSelection> products = (ArrayList<ProductSelection>) result.getData();
            // An empty list keeps the earlier selection.
            if (products != null && products.size() > 0) {
                activity.selectedProduct = products.get(0);
                activity.loadSelectedProduct();
            }
        }
        FolixOrderWizardActivity.hideProgressSpinner(activity);
        return false;
    }
}
