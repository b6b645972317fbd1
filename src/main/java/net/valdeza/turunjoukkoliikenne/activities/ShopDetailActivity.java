/*
 * Shows one shop product, passed as JSON in the Product extra, with its name, account-specific
 * price, VAT and detail rows, and runs the purchase flow from its buy button. Without a virtual
 * login the button first sends the user through AppStartActivity. startPurchase then either goes
 * to SelectPaymentPrePurchaseActivity, asks about a missing account, opens PurchaseActivity, or
 * fetches the products first. onActivityResult ties the flow together by request code: 1 resumes
 * the purchase after login, and 2 and 4 close this screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.Account;
import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.purchase.VirtualConsumerManager;
import sdk.core.api.config.FeedbackConfigProvider;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ActivityDismissListener;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class ShopDetailActivity extends AppCompatActivity {

    /**
     * Parsed in onCreate and read again by startPurchase for the price text and the
     * ProductSelection.
     */
    private JSONObject product = null;
    private Button buyButton = null;
    boolean buyInProgress;
    /**
     * Null whenever no progress dialog is showing; set only on the product-fetch path of
     * startPurchase.
     */
    private DialogFragment progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_detail);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        try {
            // Parse failures are logged rather than rethrown.
            final String productJson = getIntent().getExtras().getString("Product", "");
            product = new JSONObject(productJson);
        } catch (Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }

        TextView nameView = findViewById(R.id.shop_detail_name);
        TextView headingView = findViewById(R.id.shop_details_heading);
        TextView priceView = findViewById(R.id.shop_detail_price);
        final TextView vatView = findViewById(R.id.shop_detail_vat);
        LinearLayout detailsHeadingLayout = findViewById(R.id.shop_details_heading_layout);

        detailsHeadingLayout.setOnClickListener(v -> {
                    onBackPressed();
                });
        final LinearLayout detailLayout = findViewById(R.id.shop_product_details_layout);

        final String name = product.optString("name", "");
        nameView.setText(name);
        headingView.setText(name);

        final String price = AppHelpers.getPrice(product);
        final String currency = AppHelpers.getCurrency(product);
        final String vat = AppHelpers.getVat(product);
        if (price.length() > 0) {
            final Account account = PaymentManager.getInstance().getSelectedAccount();
            // With no selected account an empty id is passed, so getPriceForAccount gets an empty
            // string rather than null. The price text stays empty whenever AppHelpers.getPrice
            // returns an empty string.
            final String accountId = account != null ? account.getId() : "";
            priceView.setText(FormatUtils.formatPrice(AppHelpers.getPriceForAccount(product, accountId), currency));
        } else priceView.setText("");
        if (vat.length() > 0) {
            // The vat_string resource carries a {vat} placeholder that is replaced with the
            // product's VAT text.
            vatView.setText(getString(R.string.vat_string).replace("{vat}", vat));
        } else vatView.setText("");

        buyButton = findViewById(R.id.shop_detail_buy_button);
        buyButton.setOnClickListener(v -> {
            // Without a virtual login the user goes through AppStartActivity first under request
            // code 1, and onActivityResult starts the purchase when that returns RESULT_OK.
            if (!VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                Intent intent = new Intent();
                intent.setClass(ShopDetailActivity.this, AppStartActivity.class);
                intent.putExtra("appStartActivityNextStage", 13);
                startActivityForResult(intent, 1);
            } else ShopDetailActivity.this.startPurchase();

        });

        String description = product.optString("description", "");
        if (description.length() > 0)
            detailLayout.addView(createDetailRow(description, R.drawable.ic_info_black_24dp));

        // A negative validity adds no row, and a formatting error is logged with the row skipped.
        long validity = AppHelpers.getValiditySeconds(product);
        if (validity >= 0) {
            try {
                detailLayout.addView(createDetailRow(FormatUtils.formatTimeLeft(this, validity), R.drawable.validity));
            } catch (Exception e) {
                Log.e("ShopDetailActivity", "Exception parsing validitysecs");
            }
        }

        // The second duration row appears only when AppHelpers.isPeriodProduct holds for the product.
        if (AppHelpers.isPeriodProduct(product)) {
            // Same rule as the validity row above, using the period validity and a date-range
            // icon.
            long periodValidity = AppHelpers.getPeriodValiditySeconds(product);
            if (periodValidity >= 0) {
                try {
                    detailLayout.addView(createDetailRow(FormatUtils.formatTimeLeft(this, periodValidity), R.drawable.ic_date_range));
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", "Exception parsing validitysecs");
                }
            }
        }

        // With a virtual login, the product must carry a numeric attribute for at least one
        // feedback key other than IQ_BONUS; otherwise the button is disabled and relabelled. For
        // example, keys IQ_BONUS and X with only IQ_BONUS = 5 on the product leave
        // hasRewardAttributes false, so buying is blocked.
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            final HashMap<String, Number> customAttr = AppHelpers.getNumericAttributes(product);
            final String[] feedbackKeys = FeedbackConfigProvider.getInstance().getFeedbackConfig().getAttributeKeys();
            boolean hasRewardAttributes = false;
            for (String key : feedbackKeys) {
                if (!key.equals("IQ_BONUS")) {
                    if (customAttr.get(key) != null) {
                        hasRewardAttributes = true;
                    }
                }
            }
            if (!hasRewardAttributes) {
                buyButton.setEnabled(false);
                buyButton.setText(getString(R.string.requires_login_registration));
            }
        }
    }

    private View createDetailRow(String description, int icon) {
        // Inflated without a parent; the addView call in onCreate attaches it to the details
        // layout.
        final View rowRoot = getLayoutInflater().inflate(R.layout.list_item_shop_single_detail, null);
        final TextView descriptionView = rowRoot.findViewById(R.id.shop_detail_description);
        final ImageView iconView = rowRoot.findViewById(R.id.shop_detail_icon);

        descriptionView.setText(description);
        iconView.setImageDrawable(ContextCompat.getDrawable(this, icon));

        return rowRoot;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Can be called when no dialog is open; the reference is cleared either way.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 (PurchaseActivity) closes this screen only on RESULT_OK, while request 4
        // (SelectPaymentPrePurchaseActivity) closes it with any result. For example, a cancelled 2
        // keeps the screen and a cancelled 4 finishes it.
        if (requestCode == 2 ? resultCode == Activity.RESULT_OK : requestCode == 4) {
            finish();
        }

        // Request 1 is the login detour from the buy button, and a successful return continues
        // into startPurchase.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startPurchase();
        }
    }

    /**
     * Picks one of four paths. A virtual login goes to payment selection, a missing selected
     * account asks through a confirm dialog, a selection with product JSON opens PurchaseActivity,
     * and otherwise the products are fetched behind a progress dialog.
     */
    final void startPurchase() {
        final ProductSelection productSelection = ProductSelection.fromJson(product);
        final Account account = PaymentManager.getInstance().getSelectedAccount();
        // The body runs while holding this activity's monitor.
        synchronized (this) {
            String message = getString(R.string.pin_reason_purchase);

            final Account currentAccount = PaymentManager.getInstance().getSelectedAccount();
            String accountId = currentAccount != null ? currentAccount.getId() : "";
            String currency = AppHelpers.getCurrency(product);
            String costText = FormatUtils.formatPrice(AppHelpers.getPriceForAccount(product, accountId), currency);
            // The [price] placeholder in the PIN reason text becomes the account-specific
            // formatted price, and this message travels to whichever screen is opened.
            message = message.replace("[price]", costText);

            if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                Intent intent = new Intent();
                intent.setClass(ShopDetailActivity.this, SelectPaymentPrePurchaseActivity.class);
                intent.putExtra("MessageText", message);
                intent.putExtra("SELECTED_ACCOUNT", account);
                intent.putExtra("SELECTED_PRODUCTS", productSelection);
                startActivityForResult(intent, 4);
            } else {
                if (account == null) {
                    // Yes/cancel dialog; NoAccountDialogListener receives the product selection so
                    // it can act on the answer.
                    DialogUtils.showConfirmDialog(getSupportFragmentManager(), 0, R.string.details_dlg_buy_no_accounts_message,
                            R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, new NoAccountDialogListener(this, productSelection)
                    );
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ShopDetailActivity.this, PurchaseActivity.class);
                    // SINGLE_TOP reuses a PurchaseActivity already on top of the task instead of
                    // creating another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("MessageText", message);
                    intent.putExtra("SELECTED_ACCOUNT", account);
                    final JSONObject prods = productSelection.getProductsJson();
                    if (prods != null) {
                        intent.putExtra("PRODUCTS", prods.toString());
                        startActivityForResult(intent, 2);
                    } else {
                        // No product JSON is available, so the single product is wrapped in a list
                        // and fetched; PurchaseProductsCallback gets the activity, message and
                        // account to continue from there.
                        ArrayList products = new ArrayList();
                        products.add(productSelection.getProduct());
                        if (progressDialog == null) {
                            try {
                                // A failure to show the dialog is logged and the fetch still runs.
                                progressDialog = ProgressDialog.show(getSupportFragmentManager());
                            } catch (Exception ex) {
                                Log.e("ShopDetailActivity", ex.getMessage());
                            }
                        }
                        PaymentManager.getInstance().fetchProducts(null, products, new PurchaseProductsCallback(this, this, message, account));
                    }
                }
            }
        }
    }

    /**
     * Maps the result's code to a dialog. Code 1 shows a bad-connection message only when
     * PaymentManager reports offline. Code 27 shows the rejection message under the
     * not_buyable_now title if it is non-empty. Any other code goes to ErrorDialogHelper and then
     * also shows a non-empty message. Dialog errors are only logged, and true is returned in every
     * case.
     */
    public boolean handlePurchaseError(final PurchaseResult result) {
        final ErrorDetails errors = ErrorMapper.fromResult(result);
        final int errorCode = result.getCode();
        // 1: no connection
        if (errorCode == 1) {
            Log.e("ShopDetailActivity", "No connection " + errorCode);
            // With code 1 while still online, nothing beyond the log happens.
            if (!PaymentManager.getInstance().isOnline()) {
                try {
                    DialogUtils.showMessageDialog(getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message).setDismissListener(new ActivityDismissListener(this));
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        // 27: rejected with a message
        } else if (errorCode == 27) {
            Log.e("ShopDetailActivity", "rejected with message");
            if (errors.getMessage() != null && !"".equals(errors.getMessage())) {
                final String errMessage = errors.getMessage();
                try {
                    DialogUtils.showTextDialog(getSupportFragmentManager(), getString(R.string.not_buyable_now), errMessage).setDismissListener(new ActivityDismissListener(this));
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        } else {
            Log.e("ShopDetailActivity", "Error code " + errorCode);
            try {
                ErrorDialogHelper.handleError(getSupportFragmentManager(), this, result);
                if (errors.getMessage() != null && !"".equals(errors.getMessage())) {
                    final String errMessage = errors.getMessage();
                    DialogUtils.showTextDialog(getSupportFragmentManager(), getString(R.string.not_buyable_now), errMessage).setDismissListener(new ActivityDismissListener(this));
                }
            } catch (Exception ex) {
                Log.e("ShopDetailActivity", ex.getMessage());
            }
        }
        return true;
    }
}
