/*
 * Shows a product's barcode full screen and keeps it current while the shared view model's
 * purchase result changes. show() builds the fragment with a product and optional JSON, sets the
 * activity and click listener, and adds it without a state check. onCreateDialog sets up the
 * window, generator and title, observes the MainActivityViewModel result and draws once. Each
 * result update swaps in the product with the same id, then either closes the dialog when that
 * product is no longer valid or redraws it. On dismissal, the dismiss listener and then the click
 * listener (with BUTTON_NEGATIVE) are each called at most once and then cleared.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.map.marker.util.ErrorLogger;

import api.product.Product;
import api.product.ProductQuery;
import api.model.PurchaseResult;

import app.util.ClockSource;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivityViewModel;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.BarcodeGenerator;
import net.valdeza.turunjoukkoliikenne.views.QrCodeController;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class BarcodeDialog extends androidx.fragment.app.DialogFragment {

    private BarcodeGenerator barcodeHelper = null;
    private ImageView barcodeImage = null;

    private Product barcodeData;
    /**
     * May give the barcode "value" and "content-type"; when either is missing, showBarcode uses
     * the product's own fields.
     */
    private JSONObject jsonData;
    private FragmentActivity activity;
    private Dialog dialog;
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    private MainActivityViewModel viewModel = null;

    /**
     * Returns without drawing while there is no product, e.g. after a restore through the
     * no-argument constructor.
     */
    private void showBarcode() {
        if (barcodeData == null) {
            return;
        }
        titleView.setText(android.support.v4.media.session.AppHelpers.fromHtmlOrEmpty(barcodeData.getTitle(), 0), TextView.BufferType.SPANNABLE);

        JSONObject json = jsonData;
        Product product = barcodeData;

        LinearLayout barcodeBackground = dialog.findViewById(R.id.backgroundView);

        QrCodeController qrCodeController = new QrCodeController(activity, barcodeImage, barcodeBackground, null);

        BarcodeGenerator barcodeGenerator;

        // optString gives "" for a missing key, so a missing key has the same effect as an empty
        // value.
        String barcodeValue = json.optString("value");
        String barcodeType = json.optString("content-type");
        String productId = product.getId();
        // Built before any fallback from the JSON value; product "A1" at revision 3 with value
        // "xyz" gives "A1_99_3_xyz", and with an empty value "A1_99_3_".
        String cacheKey = productId + "_" + 99 + "_" + product.getRevision() + "_" + barcodeValue;

        if (barcodeValue.isEmpty() || barcodeType.isEmpty()) {
            barcodeGenerator = barcodeHelper;
            String serialNumber = product.getDetails().getSerialNumber();
            String productCode = product.getProductCode();
            barcodeType = product.contentTypeOf(product.getBarcodeKind());
            barcodeValue = product.getBarcodeData();
            // Fallback: the serial number, product code, type and data all come from the product,
            // and the generator draws through the QrCodeController.
            barcodeGenerator.requestBarcode(qrCodeController, serialNumber, productCode, barcodeType, barcodeValue, cacheKey);

        } else {
            barcodeGenerator = barcodeHelper;
            barcodeGenerator.requestBarcode(qrCodeController, product.getDetails().getSerialNumber(), product.getProductCode(), barcodeType, barcodeValue, cacheKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the instance, and with it the product and listeners, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        try {
            super.onDismiss(dialog);
            // Each listener is cleared after its call, so a repeated dismissal does not report
            // again.
            activity = null;
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
                onDismissListener = null;
            }
            if (onClickListener != null) {
                onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                onClickListener = null;
                dismiss();
            }
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in dismiss", e);
        }
    }

    private TextView titleView;

    /**
     * Takes the product with the same id from a successful result. Then it calls dismiss() if that
     * product is no longer valid at the current clock time, otherwise redraws.
     */
    private void onProductsUpdated() { // called when the view model's result changes
        final PurchaseResult result = viewModel.getResultData().getValue();

        // Without a product there is nothing to show, so the dialog closes.
        if (barcodeData == null) {
            dismiss();
        }

        if (result != null) {

            ProductQuery productQuery = null;
            try {
                // A failed cast is only logged, and productQuery then stays null.
                productQuery = (ProductQuery) result.getData();
            } catch (Exception e) {
                ErrorLogger.logError(" ", e, "BarcodeDialog");
            }
            if (result.isSuccess()) {

                // "" matches no product id, so without a current product nothing is replaced.
                String currentProductId = barcodeData != null ? barcodeData.getId() : "";
                if (productQuery != null) {
                    for (Product product : productQuery.getProducts()) {
                        if (product.getId().equals(currentProductId)) {
                            barcodeData = product;
                            break;
                        }
                    }
                }

            }

            // Validity is checked against ClockSource time, so an expired product closes the
            // dialog instead of being redrawn.
            if ( barcodeData != null && !barcodeData.isValidAt(ClockSource.getInstance().currentTimeMillis()) ) {
                dismiss();
            }

            else {
                showBarcode();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = requireActivity();
        Dialog dialog = new Dialog(activity, R.style.FullScreenDialogStyle);
        dialog.setContentView(R.layout.dialog_barcode);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);

        try {

            Window window = dialog.getWindow();

            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setGravity(Gravity.START);

            }

        } catch (Exception e) {
        }

        barcodeHelper = new BarcodeGenerator(getActivity());
        barcodeImage = dialog.findViewById(R.id.displayBarcodeImage);

        // sets the main title
        titleView = dialog.findViewById(R.id.title);
        Button b = dialog.findViewById(R.id.back_button);

        // Scoped to the activity, so the result data is shared with that activity and its other
        // fragments.
        viewModel = new androidx.lifecycle.ViewModelProvider(activity).get(MainActivityViewModel.class);
        viewModel.setLoading(false);

        // The dialog is the lifecycle owner, and LiveData delivers an existing value when it
        // becomes active, so a result already present triggers an update.
        viewModel.getResultData().observe(BarcodeDialog.this, result -> onResultChanged((PurchaseResult) result));
        ActivityTracker.getInstance().setActivity(getActivity());

        // The back button closes the dialog, which runs onDismiss and its listeners.
        b.setOnClickListener(view -> dismiss());

        showBarcode();

        return dialog;
    }

    /**
     * Ignores its argument and re-reads the view model; exceptions are logged so the observer does
     * not throw.
     */
    private void onResultChanged(PurchaseResult result) {
        try {
            onProductsUpdated();
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in updating Products", e);
        }
    }

    /**
     * The way the app builds this dialog; it sets the product, activity and listener before the
     * fragment is added.
     */
    public static BarcodeDialog show(FragmentActivity activity, FragmentManager fm, Product product, JSONObject json, DialogInterface.OnClickListener listener) {

        BarcodeDialog newFragment = new BarcodeDialog(product, json);
        // Only used until onCreateDialog replaces it with the attached activity.
        newFragment.activity = activity;
        newFragment.onClickListener = listener;
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(newFragment, "BarcodeDialog");
            // Allows adding the dialog after the host saved its state; failures are only logged,
            // and the fragment is returned anyway.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception", e);
        }

        return newFragment;
    }

    private BarcodeDialog(Product data, JSONObject json) {
        barcodeData = data;
        jsonData = json;
    }

    /** For the system's restore of the fragment; without its product the dialog closes. */
    public BarcodeDialog() {
    }
}
