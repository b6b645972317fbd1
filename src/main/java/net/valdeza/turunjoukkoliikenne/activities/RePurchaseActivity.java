/*
 * Shows a previously bought product and lets the user buy it again, open its receipt or give
 * feedback. onCreate reads the transaction id and serialized product from the launching intent. It
 * fills the name, description, price, VAT and a history table of amount and validity from the
 * product's JSON, and wires the buttons. onResume then replaces the header icon with a downloaded
 * logo when one is available. Buying checks connectivity, verifies the product id with the
 * settings store, and passes the verified purchase object to startPurchase, which closes this
 * screen and opens a purchase flow; failures go through handleErrorCode.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import sdk.core.api.util.date.DateParser;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import sdk.core.api.purchase.PurchaseObject;
import api.model.FeedbackConfig;
import api.product.Product;
import api.model.ProductSelection;
import api.model.PurchaseResult;
import sdk.core.api.config.FeedbackConfigProvider;
import api.purchase.VirtualConsumerManager;
import app.util.LocationFinder;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.payiq.tickets.R;

import org.json.JSONObject;

/**
 * The result is set to RESULT_OK at the end of onCreate and overwritten with RESULT_CANCELED only
 * when the user presses back.
 */
public class RePurchaseActivity extends AppCompatActivity {
    /**
     * Forwarded as the "id" extra to the feedback screen; becomes null if the launching intent has
     * no TRANSACTION_ID extra, since getStringExtra returns null for a missing key.
     */
    private String transactionId = "";
    /**
     * Non-null only while a verification is pending: verifyProduct creates it only when null, so
     * repeated taps reuse one dialog, and dismissProgress resets it to null.
     */
    private DialogFragment progressDialog = null;
    private Product product = null;
    /**
     * The product's JSON, left null when no product arrived; it is the source for the price, VAT,
     * amount and validity texts.
     */
    private JSONObject productJson = null;
    private TextView productNameView = null;
    private TextView priceView = null;
    private TextView vatView = null;
    private TextView descriptionView = null;

    /**
     * Filled near the end of onCreate; onResume uses it only when logoKey is non-empty.
     */
    private MerchantLogoDownloader logoDownloader = null;
    /**
     * Set to "product:" followed by the purchase's logo id at the end of onCreate.
     */
    private String logoKey = "";

    private ImageView leftIcon = null;
    private TableLayout historyTable = null;
    private TextView validFromText = null;
    private TextView validToText = null;
    private TextView validityText = null;
    private TextView amountText = null;
    private ImageView validFromIcon = null;
    private ImageView validToIcon = null;
    private ImageView validityIcon = null;
    private ImageView amountIcon = null;

    /**
     * Passed to the logo downloader as its change callback; it does nothing, so a later logo
     * arrival is left to the downloader and the target view it is given.
     */
    DataChangeCallback logoCallback = ()  -> {};

    /**
     * Synchronized on the activity, like onPurchaseClick, which calls it. It shows a progress
     * dialog, sends a one-element list holding this product's id for verification, and reacts in
     * the callback.
     */
    private synchronized void verifyProduct(Product product) {
        try {
            // If showing the dialog throws, the error is only logged and verification still goes
            // ahead without a dialog.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getSupportFragmentManager());
            }
        } catch (Exception e) {
            Log.e("RePurchaseActivity", "Exception with progressDialog", e);
        }

        ArrayList<String> params = new ArrayList<>();
        params.add(product.getProductId());

        // The callback dismisses the progress dialog first, so it is gone before either an error
        // dialog or the next activity appears.
        PaymentManager.getInstance().getSettingsStore().verifyProducts(params, (po, pr) -> {

            // Hide progress dialog
            dismissProgress();

            // Status 1 is the only status treated as success. The original product's options are
            // copied onto the verified purchase object before it is started.
            if (pr.getStatus() == 1) {
                po.setOptions(product.getOptions());
                startPurchase(po);

            } else {
                handleErrorCode(pr);
            }
            return false;
        });
    }


    /**
     * Can be called when no dialog exists; the field is always cleared so the next verification
     * creates a fresh dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Always returns true, whichever branch runs. Code 27 shows the mapped message under the "not
     * buyable now" title, or nothing when the message is null or empty. Code 1 shows the
     * bad-connection dialog only if the manager reports no connection. Code 5 shows only the
     * standard error dialog.
     */
    public boolean handleErrorCode(PurchaseResult pr){
        ErrorDetails details = ErrorMapper.fromResult(pr);
        int errorCode = pr.getErrorCode();

        switch (errorCode) {
            case 27:
                Log.e("RePurchaseActivity", "rejected with message");
                if (details.getMessage() == null || "".equals(details.getMessage())) {
                    return true;
                }
                String message = details.getMessage();

                // A failure to show the dialog is logged and falls through to break, which still
                // ends in return true.
                try {
                    DialogUtils fragment = DialogUtils.showMessage(getSupportFragmentManager(),getString(R.string.not_buyable_now), message);
                    fragment.setOnDismissListener(dialog -> {
                    });
                    return true;
                } catch (Exception ex) {
                    Log.e("RePurchaseActivity", ex.getMessage());
                }
                break;
            case 1:
                Log.e("RePurchaseActivity", "No connection " + errorCode);
                checkConnection();
                break;
            case 5:
                ErrorDialogHelper.showErrorDialog(getSupportFragmentManager(),RePurchaseActivity.this, pr);
                break;
            // Unknown codes get the standard error dialog, then a second message dialog when
            // getErrorMessage yields non-empty text. The message variable is declared in the case
            // 27 branch, and Java's switch block scope lets this branch assign it.
            default:
                Log.e("RePurchaseActivity", "Error code " + errorCode);
                try {
                    ErrorDialogHelper.showErrorDialog(getSupportFragmentManager(),RePurchaseActivity.this, pr);
                    message = ErrorDialogHelper.getErrorMessage(details,this);
                    if (message == null || "".equals(message)) {
                        return true;
                    }

                    DialogUtils fragment = DialogUtils.showMessage(getSupportFragmentManager(),getString(R.string.not_buyable_now), message);
                    fragment.setOnDismissListener(dialog -> {
                    });
                } catch (Exception ex) {
                    Log.e("RePurchaseActivity", ex.getMessage());
                }
                break;
        }

        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repurchase);

        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);


        // A failure while reading the extras is only logged; the fields keep whatever values they
        // had.
        try {
            // Retrieve parameters (if any)
            transactionId = getIntent().getStringExtra("TRANSACTION_ID");
            // The product arrives as a Serializable under "PRODUCT", and its JSON is read only
            // when it is present.
            product = (Product) getIntent().getSerializableExtra("PRODUCT");
            if (product != null) {
                productJson = product.getJson();
            }
        } catch (Exception ex) {
            Log.e("RePurchaseActivity", "Exception when getting Activity params", ex);
        }


        leftIcon = (ImageView) findViewById(R.id.left_icon);
        historyTable = (TableLayout) findViewById(R.id.historyTable);
        leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon));

        productNameView = (TextView) findViewById(R.id.shop_detail_name);
        // The name may hold HTML markup, so it is rendered to spans rather than shown as raw text.
        productNameView.setText(AppHelpers.fromHtmlOrEmpty(product.getName(),0), TextView.BufferType.SPANNABLE);

        priceView = (TextView) findViewById(R.id.shop_detail_price);

        vatView = (TextView) findViewById(R.id.shop_detail_vat);

        // Both start empty and are filled only in the product block further down, when productJson
        // exists.
        String price = "";
        String vat = "";



        descriptionView = (TextView) findViewById(R.id.product_desc);

        String html = product.getDescription();
        Spanned spanned;
        // API 24 and up needs the flags overload; flag 0 is FROM_HTML_MODE_LEGACY. Older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(html, 0);
        } else {
            spanned = Html.fromHtml(html);
        }

        descriptionView.setText(spanned, TextView.BufferType.SPANNABLE);


        LinearLayout buyButton = (LinearLayout) findViewById(R.id.repurchase_button);
        ImageView buyButtonIcon = (ImageView) findViewById(R.id.repurchase_button_icon);

        buyButton.setOnClickListener(this::onPurchaseClick);

        LinearLayout feedbackButton = (LinearLayout) findViewById(R.id.feedback_button);
        ImageView feedbackButtonIcon = (ImageView) findViewById(R.id.feedback_button_icon);
        feedbackButton.setOnClickListener(this::onFeedbackClick);

        LinearLayout openReceiptButton = (LinearLayout) findViewById(R.id.open_receipt_button);
        ImageView openReceiptButtonIcon = (ImageView) findViewById(R.id.open_receipt_button_icon);

        // The receipt button appears only when all of these hold: a product, a purchase, a receipt
        // on that purchase, and a non-empty receipt id. Otherwise it is removed from the layout
        // and disabled.
        if (product != null && product.getPurchase() != null && product.getPurchase().hasReceipt() &&
                product.getReceiptId() != null && product.getReceiptId().length() > 0) {
            openReceiptButton.setVisibility(View.VISIBLE);
            openReceiptButton.setEnabled(true);
            openReceiptButton.setOnClickListener(this::onReceiptClick);
        } else {
            openReceiptButton.setVisibility(View.GONE);
            openReceiptButton.setEnabled(false);
        }

        // A missing or empty product id disables buying; onPurchaseClick repeats the same checks
        // in case a click still arrives.
        if (product == null || product.getProductId() == null || product.getProductId().length() == 0) {
            buyButton.setEnabled(false);
        }
        FormatUtils.tintDrawable(buyButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawable(feedbackButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawable(openReceiptButtonIcon.getDrawable(), ContextCompat.getColor(this, R.color.app_button_icon_color));



        int iconTint = ContextCompat.getColor(this, R.color.app_icons_tint_color);
        // Finds the same view as before, so the field is unchanged.
        historyTable = (TableLayout) findViewById(R.id.historyTable);

        validFromIcon = (ImageView) findViewById(R.id.validFromIcon);
        validToIcon = (ImageView) findViewById(R.id.validToIcon);
        validityIcon = (ImageView) findViewById(R.id.validityIcon);
        amountIcon = (ImageView) findViewById(R.id.amountIcon);
        validFromIcon.setImageResource(R.drawable.validfrom);
        validToIcon.setImageResource(R.drawable.validto);
        validityIcon.setImageResource(R.drawable.validity);
        amountIcon.setImageResource(R.drawable.amount);

        // Get the text placeholders
        validFromText = (TextView) findViewById(R.id.validFromText);
        amountText = (TextView) findViewById(R.id.amountText);
        validToText = (TextView) findViewById(R.id.validToText);
        validityText = (TextView) findViewById(R.id.validityText);

        // SRC_IN keeps each icon's shape from its alpha but paints it entirely in the tint color.
        validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(iconTint, PorterDuff.Mode.SRC_IN));
        validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(iconTint, PorterDuff.Mode.SRC_IN));
        validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(iconTint, PorterDuff.Mode.SRC_IN));
        amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(iconTint, PorterDuff.Mode.SRC_IN));

        // Any exception in this block, such as a non-numeric amount, is swallowed, and the history
        // table is then not shown by this code.
        if (productJson != null) {
            try {
                String currency = productJson.optString("currency", "");
                double amount = 0;

                // An empty amount stays 0. For example, "3.20" becomes 3.2 before being formatted
                // with the currency.
                String _amount = productJson.optString("amount", "");
                if (_amount.length() > 0) {
                    amount = Double.valueOf(_amount);
                }

                String amountFormat = FormatUtils.formatMoney(this, amount, currency);


                // A validfrom of 0 is treated as unset, and the purchase time is used as the start
                // instead.
                long validFrom = DateParser.parse(productJson.optString("validfrom"));
                long validTo = AppHelpers.getValidToMillis(productJson);

                // Validfrom is not set: use purchase time
                if (validFrom==0 && product!=null) {
                    validFrom = product.getPurchase().getPurchaseTime();
                }


                // If the formatted validity is empty, showHistory hides the valid-to and validity
                // rows; the end time is still formatted but not shown.
                String validity = FormatUtils.formatTimeLeft(this, AppHelpers.getValiditySeconds(productJson));

                // The flags give a numeric date with year plus time of day, laid out by the
                // device's locale settings.
                String startString = DateUtils.formatDateTime(this, validFrom, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                String endString = DateUtils.formatDateTime(this, validTo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

                this.showHistory(amountFormat, startString, endString, validity);

            } catch (Exception ex) {

            }
        } else {
            Log.e("RePurchaseActivity", " NO Product json!");
        }

        // MerchantLogo downloader
        if (logoDownloader == null) {
            Log.w("RePurchaseActivity", "MerchantLogoDownloader is not created, creating...");

            try {
                logoDownloader = MerchantLogoDownloader.getInstance(RePurchaseActivity.this);
            } catch (Exception ex) {

            }
        }

        // Product
        if (productJson != null) {
            // Price and VAT come from AppHelpers rather than the raw JSON keys used for the
            // history amount.
            vat =  AppHelpers.getVat(productJson);
            String amount = AppHelpers.getCurrency(productJson);

            price = AppHelpers.getPrice(productJson);

            double priceVal = 0;
            // An empty price leaves priceVal at 0, so the formatted price shows zero.
            if (price.length() > 0) {
                priceVal = Double.valueOf(price);
            }

            // The value from AppHelpers.getCurrency goes in the argument position where the history block passes the
            // currency. For example, price "12.5" gives priceVal 12.5.
            String priceText = FormatUtils.formatMoney(this, priceVal, amount);
            priceView.setText(priceText);

            // The VAT value replaces every "{vat}" in the string resource; for example, vat "24"
            // turns "{vat}" into "24". With no VAT, the view is cleared.
            if (vat.length() > 0) {
                String vatString = getString(R.string.vat_string);
                vatString = vatString.replace("{vat}", vat);
                vatView.setText(vatString);
            } else {
                vatView.setText("");
            }


        }

        // Logo for product
        logoKey = "product:" + product.getPurchase().getLogoId();

        // The default result; onBackPressed is the only place in this class that replaces it.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the logo lookup is repeated each time.
        super.onResume();
        Bitmap bmp = null;

        MerchantLogoDownloader _downloader = logoDownloader;
        DataChangeCallback cb = logoCallback;

        // After onCreate completes, logoKey always carries the "product:" prefix, so the default
        // logo is used only when the downloader returns no bitmap or a zero-sized one.
        if (!logoKey.isEmpty()) {
            // The view and callback are handed over along with the key; a usable bitmap returned
            // right away is shown and the method stops.
            bmp = _downloader.getLogo(logoKey, leftIcon, 0, cb);
            if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                leftIcon.setImageBitmap(bmp);
                return;
            }
        }

        showDefaultLogo();
    }

    /**
     * Returns false and shows a bad-connection dialog when the manager reports no connection;
     * callers stop their action on false.
     */
    private boolean checkConnection() {
        if (!PaymentManager.getInstance().isConnected()) {
            try {
                DialogUtils fragment = DialogUtils.showMessageResource(getSupportFragmentManager(), R.string.dlg_bad_connection_title,R.string.dlg_bad_connection_message);
                fragment.setOnDismissListener(dialog -> {
                });
            } catch (Exception ex) {
                Log.e("RePurchaseActivity", ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Restores the stock header icon and sets the heading text color; onResume reaches this
     * whenever no usable logo bitmap is found.
     */
    private void showDefaultLogo() {

        // Default logo
        Drawable leftIconImage = ContextCompat.getDrawable(this,R.drawable.tickets_tab_icon);
        leftIcon.setImageDrawable(leftIconImage);

        TextView titleText = ((TextView) findViewById(R.id.TextViewHeading));
        titleText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.app_bar_color));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before anything is attached, so the resources and strings
        // this activity loads come from the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }


    /**
     * Opens the single feedback screen with the transaction id by default. When the config map has
     * both "url" and "description", a non-external config replaces the intent with the
     * multi-feedback screen, which gets the URL and description but no "id" and no SINGLE_TOP
     * flag. An external config only adds the URL. Any exception is swallowed, and then nothing
     * opens.
     */
    public void onFeedbackClick(View view) {
        // Check connection
        if (!checkConnection()) {
            return;
        }

        try {

            Intent intent = new Intent(RePurchaseActivity.this, CustomerFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("id", transactionId);

            FeedbackConfig feedbackConfig = FeedbackConfigProvider.getFeedbackConfig();
            String consumerKey = PaymentManager.getInstance().getConsumerKey();
            boolean external = AppHelpers.isSingleFeedbackTarget(feedbackConfig);
            HashMap<String, String> urlMap = AppHelpers.getFeedbackUrlAndDescription(feedbackConfig, consumerKey);

            if (urlMap.containsKey("url") && urlMap.containsKey("description")) {
                if (!external) {
                    intent = new Intent(RePurchaseActivity.this, CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", urlMap.get("url"));
                    intent.putExtra("ext_description", urlMap.get("description"));
                } else {
                    intent.putExtra("ext_url", urlMap.get("url"));
                }
            }

            startActivity(intent);
        } catch (Exception ex) {

        }


    }

    /**
     * Opens the receipt in a web view, using a file id such as "receipt:" followed by the receipt
     * id; the result arrives under request code 123, which onActivityResult does not act on.
     */
    public void onReceiptClick(View view) {
        if (product == null) {
            return;
        }
        String targetId = "receipt:" + product.getReceiptId();

        Intent intent = new Intent(this, ConsumerGetFileWebViewActivity.class);
        intent.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlReceipt");
        intent.putExtra("FILE_ID", targetId);
        intent.putExtra("SHOW_PRINT_BUTTON", true);
        // setFlags replaces any earlier flags instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 123);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller gets CANCELED instead of the OK set in onCreate.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        Log.i("RePurchaseActivity", "onDestroy");

        super.onDestroy();
    }


    /**
     * Checks run in order: connection (with its dialog), product, then a non-empty id. Only when
     * all pass is verification started.
     */
    public synchronized void onPurchaseClick(View view) {

        // Check connection
        if (!checkConnection()) {
            return;
        }

        if (product == null) {
            return;
        }

        String productId = product.getProductId();
        if (productId == null || productId.length() == 0) {
            return;
        }

        verifyProduct(product);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.e("RePurchaseActivity", "onStart");

        // The location finder is started each time the activity becomes visible.
        LocationFinder.getInstance().start();
    }


    /**
     * With no items, this broadcasts RELOAD_WEBSHOP locally, shows the "not buyable now" dialog,
     * and stays on this screen.
     */
    public void startPurchase(PurchaseObject po) {

        if(po.getItems().size() == 0) {

            // Nothing can be bought: reload the webshop
            Intent intent = new Intent("RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            DialogUtils fragment = DialogUtils.showMessageResource(getSupportFragmentManager(), R.string.not_buyable_now, 0);
            fragment.setOnDismissListener(dialog -> {
            });
            return;
        }

        // For an active virtual consumer, the target is chosen by successive setClass calls, and
        // the last match wins. It starts as PurchaseActivity, becomes the payment selection screen
        // when no payment method is set, and becomes the travel order wizard when the product type
        // contains "VINKA". So a VINKA product without a payment method goes to the wizard.
        if (VirtualConsumerManager.getInstance().isActive()) {
            Intent intent = new Intent();
            intent.setClass(RePurchaseActivity.this, PurchaseActivity.class);
            if (po.getPaymentMethod() == null) {
                intent.setClass(RePurchaseActivity.this, SelectPaymentPrePurchaseActivity.class);
            }
            if(po.getSelection().getProductType().contains("VINKA")) {
                intent.setClass(RePurchaseActivity.this, TravelOrderWizardActivity.class);
            }
            intent.putExtra("PURCHASEOBJECT", po);
            intent.putExtra("MessageText", po.getSelection().getMessageText());
            intent.putExtra("SELECTED_PRODUCTS", po.getSelection());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // finish comes before startActivity, so back from the next screen does not return
            // here.
            finish();
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(RePurchaseActivity.this, PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", po);
            ProductSelection ps = po.getSelection();
            // Here the selection is null-checked. The selection is sent only to the wizard, while
            // PurchaseActivity gets only the purchase object.
            if (ps != null && ps.getProductType().contains("VINKA")) {
                intent.setClass(RePurchaseActivity.this, TravelOrderWizardActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", po.getSelection());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);

        }
    }


    /**
     * The table is always made visible. The valid-to and validity rows are shown or hidden
     * together by whether validity is empty. The start and amount rows are only ever shown here,
     * so with empty text they keep their layout visibility.
     */
    public void showHistory(String amount, String startString, String endString, String validity) {
        // Show history table
        historyTable.setVisibility(View.VISIBLE);

        try {

            if (!validity.isEmpty()) {
                validToText.setText(endString);
                validityText.setText(validity);

                validToText.setVisibility(View.VISIBLE);
                validityText.setVisibility(View.VISIBLE);
                validToIcon.setVisibility(View.VISIBLE);
                validityIcon.setVisibility(View.VISIBLE);
            } else {
                validToText.setVisibility(View.GONE);
                validityText.setVisibility(View.GONE);
                validToIcon.setVisibility(View.GONE);
                validityIcon.setVisibility(View.GONE);
            }

            if (!startString.isEmpty()) {
                validFromText.setText(startString);
                validFromText.setVisibility(View.VISIBLE);
                validFromIcon.setVisibility(View.VISIBLE);
            }

            if (!amount.isEmpty()) {
                amountText.setText(amount);
                amountText.setVisibility(View.VISIBLE);
                amountIcon.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            Log.e("RePurchaseActivity", "Exception in showHistory", ex);
        }

    }


}
