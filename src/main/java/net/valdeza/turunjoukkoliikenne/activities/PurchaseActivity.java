/*
 * Shows one product for purchase and walks the user through choosing a variant and a payment
 * account, then confirming. onCreate reads the purchase object, the chosen product and an optional
 * account from the launching intent, and fills the views. Variant picks and product reloads
 * rewrite shared fields (selectedProduct, productJson, prices, selectedAccount, selectedOptions)
 * and then run selectDefaultAccount, updatePaymentMethod and updateProduct so the screen follows.
 * The purchase button opens an acceptance screen (request 4742). Its OK result starts payment
 * processing (request 39321), and that outcome either finishes this activity with RESULT_OK or
 * shows an error. A main-thread Handler reloads the base product once the purchase object's update
 * time passes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import api.model.Account;
import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.request.ApiRequest;
import sdk.core.api.purchase.PurchaseObject;
import app.util.ClockSource;
import app.util.LocationFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.fragments.OptionPickerFragment;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayItem;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.MerchantLogoDownloader;
import net.valdeza.turunjoukkoliikenne.utils.NetworkUtils;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.valdeza.turunjoukkoliikenne.utils.DataChangeCallback;
import net.valdeza.turunjoukkoliikenne.views.OptionView;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity {
    /**
     * The payment-method row views are looked up in onCreate and written only by
     * updatePaymentMethod and updatePriceDetails.
     */
    private TextView paymentMethodTitle = null;
    private ImageView paymentMethodIcon = null;
    private TextView paymentMethodDescription = null;
    /**
     * A no-op callback is passed to every logo load, so a later download fires nothing here. The
     * icon shown comes only from what loadLogo returns or from the fallback drawable.
     */
    DataChangeCallback logoCallback = () -> {};
    /**
     * A null value means there is no usable payment account. updatePaymentMethod disables the
     * purchase button whenever this is null at its end.
     */
    private Account selectedAccount = null;
    /**
     * This text comes from the intent extra "MessageText", or is built lazily by
     * getPurchaseMessage. It is forwarded to the payment selection screen.
     */
    private String messageText = null;
    /**
     * This is the variant currently chosen. applySelectedOptions sets it to null when the option
     * picks do not narrow the price rules to exactly one.
     */
    private ProductSelection selectedProduct = null;
    /**
     * This is a raw map from account type to a Number price, taken from
     * selectedProduct.getPrices(). selectDefaultAccount and updatePaymentMethod dereference it
     * whenever selectedProduct is non-null.
     */
    private HashMap prices = null;
    /**
     * Only the fully valid branch of updatePaymentMethod sets this true. onPurchaseClick refuses
     * to proceed while it is false.
     */
    private boolean accountValid = false;
    /**
     * This is true from the moment the acceptance screen is launched until its result arrives, so
     * repeated taps are ignored meanwhile.
     */
    private boolean acceptPending = false;
    /**
     * This is true from the start of payment processing until handlePurchaseResult runs.
     * onPurchaseClick and the accept result both check it.
     */
    private boolean purchaseInProgress = false;
    /**
     * This is non-null only while a dialog created by showProgress is showing. dismissProgress
     * resets it.
     */
    private DialogFragment progressDialog = null;
    private ImageView leftIcon;
    private Button purchaseButton;
    /**
     * This is the JSON of selectedProduct. It is assigned and cleared together with that field,
     * and display methods return early when it is null.
     */
    private JSONObject productJson = null;
    /**
     * While this is true, selectDefaultAccount first tries the account stored as preferred for the
     * product. It turns false when the caller passes a non-IQ_BONUS account or the user picks one.
     */
    private boolean autoSelectAccount = true;
    private MerchantLogoDownloader logoDownloader = null;
    /**
     * The key has the form "product:" plus the product id. While it is empty, loadMerchantLogo
     * does nothing.
     */
    private String logoKey = "";
    /**
     * nextUpdateTime is read from the purchase object's update time. lastUpdateTime holds the
     * milliseconds of onCreate or of the last successful reload, and it shapes the reload delay.
     */
    private long nextUpdateTime = 0L;
    private long lastUpdateTime = 0L;
    /**
     * This starts true so the button logic works before a product is read. updateProduct
     * overwrites it from the product's "buyable" flag, which defaults to false.
     */
    private boolean buyable = true;
    private LinearLayout validityLayout;
    private LinearLayout usesLayout;
    private LinearLayout durationLayout;
    private LinearLayout variantOptionsLayout;
    private LinearLayout displayExtrasLayout;
    /**
     * optionViews holds one view per option key, in option order. selectedOptions maps each option
     * key to its chosen value object and outlives view rebuilds, so picks survive a reload.
     */
    private ArrayList<OptionView> optionViews = new ArrayList<>();
    private HashMap<String, JSONObject> selectedOptions = new HashMap<>();
    private PurchaseObject purchaseObject;
    /**
     * The Handler is bound to the main looper, so the delayed reload runnable, and the progress
     * dialog it shows, run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This runnable is the pending product reload. It is cancelled on back press and on a purchase
     * tap, so no reload interrupts an acceptance.
     */
    private Runnable updateRunnable;
    /**
     * This flag makes the scroll animation in onStart play at most once per activity instance.
     */
    private boolean scrolledDown = false;
    private ScrollView scrollView;
    /**
     * The receiver is registered in onCreate and unregistered in onDestroy. It is then set to null
     * so it is not unregistered twice.
     */
    private BroadcastReceiver purchaseCompletedReceiver = new PurchaseCompletedReceiver(this);
    private TextView productName;
    private TextView priceText;
    private TextView vatText;
    private TextView productDescription;
    private TextView validFromText;
    private TextView durationText;
    private TextView notBuyableMessage;

    /**
     * The template's "[price]" placeholder is replaced by the product's price for the type of the
     * selected account. If no account is selected, PaymentManager's default account is used, and
     * if there is none either, an empty type is passed. The result is "" when there is no product
     * or its JSON is null.
     */
    private String getPurchaseMessage() {
        String message = "";
        if (this.selectedProduct != null) {
            JSONObject chosenProduct = this.selectedProduct.getJson();
            if (chosenProduct != null) {
                String template = this.getString(R.string.pin_reason_purchase);
                Account account = this.selectedAccount;
                if (account == null) {
                    account = PaymentManager.getInstance().getDefaultAccount();
                }
                String type = account != null ? account.getType() : "";
                String currency = chosenProduct.optString("currency", "");
                String chosenPrice = FormatUtils.formatPrice(AppHelpers.getPriceForAccount(chosenProduct, type), currency);
                message = template.replace("[price]", chosenPrice);

            }
        }
        return message;

    }


    /**
     * The options offered for one key are the price rules that stay consistent with the other
     * keys' current picks. The current value of this key is ignored, so the user can move to any
     * variant reachable by changing only this option.
     */
    private void showOptionPicker(JSONObject item, JSONObject selected) {
        OptionPickerFragment optionPickerFragment = new OptionPickerFragment();
        String varKey = item.optString("key");
        JSONArray values = null;


        ProductSelection productOptions = this.purchaseObject.getBaseProduct();

        // With no base product the picker gets an empty rule list.
        if (productOptions == null) {
            values = new JSONArray();

        } else {
            JSONObject productjson = productOptions.getJson();


            JSONArray rules = AppHelpers.getPriceRules(productjson);
            JSONArray optionArray = AppHelpers.getOptions(productjson);

            // With a single option key there is nothing else to filter by, so every rule is
            // offered.
            if (optionArray.length() > 1) {

                // The filtering works on a copy, so removing the key being edited leaves the real
                // selection intact.
                HashMap<String, JSONObject> selectedCopy = new HashMap<>(this.selectedOptions);
                selectedCopy.remove(varKey);

                Iterator<String> keyIterator = selectedCopy.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String sKey = keyIterator.next();
                    JSONObject sValue = selectedCopy.get(sKey);
                    if (sValue != null) {
                        String sKeyStr = sValue.optString("value");
                        // The first remaining key filters the full rule list, and each further key
                        // narrows that result. For example, with zone "A" and age "child" still
                        // selected, only rules carrying both values survive. If no other key has a
                        // value, values stays null when handed to the picker.
                        if (values == null) {
                            values = filterRules(sKey, sKeyStr, rules);
                        } else {
                            values = filterRules(sKey, sKeyStr, values);
                        }

                    }

                }
            } else values = rules;

        }

        optionPickerFragment.setOptions(item, selected, values);
        // A pick is stored under its key, and applySelectedOptions then resolves the new variant
        // and refreshes account, price and product views.
        optionPickerFragment.setOnOptionSelectedListener((pickedItem, pickedValue) -> {

            String var = pickedItem.optString("key");
            this.selectedOptions.put(var, pickedValue);
            this.applySelectedOptions();

        });
        optionPickerFragment.show(this.getSupportFragmentManager(), "options");
    }

    /**
     * The method syncs the buyable state, logo, name and description from productJson, then
     * reselects the account and refreshes the payment row. It returns at once when no product is
     * chosen.
     */
    private void updateProduct() {
        if (this.productJson == null) return;

        buyable = this.productJson.optBoolean("buyable", false);
        if (!buyable) {
            purchaseButton.setEnabled(false);
            String reason = this.productJson.optString("buyable_reason", "");
            // An empty buyable_reason disables the button but leaves the not-buyable message with
            // whatever visibility it had.
            if (!reason.isEmpty()) {

                String reasonText = PaymentTypeResolver.getInstance().getMessage(reason, this);
                this.notBuyableMessage.setText(reasonText);

                this.notBuyableMessage.setVisibility(View.VISIBLE);
            }
        } else {
            this.notBuyableMessage.setVisibility(View.GONE);
            purchaseButton.setEnabled(true);
        }

        // This relies on selectedProduct being non-null whenever productJson is, which holds
        // because the two are always assigned together.
        JSONObject prodselJson0 = this.selectedProduct.getJson();
        prodselJson0.toString();
        this.logoKey = "product:" + AppHelpers.getProductId(prodselJson0);


        // Prices are refreshed before selectDefaultAccount runs below, so account checks use the
        // current variant's prices.
        this.prices = this.selectedProduct.getPrices();
        JSONObject prodselJson = this.productJson;
        prodselJson.toString();
        this.loadMerchantLogo(this.logoDownloader, this.logoCallback);
        if (this.productJson != null) {
            PaymentTypeResolver.setSpannableText(this.productJson.optString("name", ""), productName);
            String description = this.productJson.optString("description", "");
            // An empty description hides the view and also clears its text, so no text from a
            // previous variant remains.
            if (description.length() > 0) {
                this.productDescription.setVisibility(View.VISIBLE);
                PaymentTypeResolver.setSpannableText(description, productDescription);

            } else {
                this.productDescription.setVisibility(View.GONE);
                this.productDescription.setText("");
            }

            // The account is reselected after the prices change, because a variant may not be
            // payable with the previous account.
            selectDefaultAccount();
            updatePaymentMethod();
        }
    }

    /**
     * The price, VAT, validity and extra display rows are rebuilt from productJson. When the
     * product has no price info at all, the extras and the validity, uses and duration rows are
     * hidden.
     */
    private void updatePriceDetails() {
        this.priceText.setText("");
        this.vatText.setText("");
        this.validFromText.setText("");
        this.durationText.setText("");
        this.priceText.setText("");
        this.vatText.setText("");

        JSONObject prodselJson0 = this.productJson;
        if (prodselJson0 != null) {
            String priceInfo = AppHelpers.getPrice(prodselJson0);
            String currency = AppHelpers.getCurrency(this.productJson);
            String vat = AppHelpers.getVat(this.productJson);

            if (priceInfo.length() > 0) {
                // The price shown depends on the account type, so without an account no price
                // appears and the title prompts for a payment type instead.
                if (selectedAccount != null) {
                    String selectedPaymentMethod = selectedAccount.getType();

                    String priceStr = FormatUtils.formatPrice(AppHelpers.getPriceForAccount(this.productJson, selectedPaymentMethod), currency);
                    this.priceText.setText(priceStr);

                    if (vat.length() > 0) {
                        // The localized VAT string carries a "{vat}" placeholder that is filled
                        // with the product's VAT text.
                        String vatString = getString(R.string.vat_string).replace("{vat}", vat);
                        this.vatText.setText(vatString);
                    } else {
                        this.vatText.setText("");
                    }

                } else {
                    this.paymentMethodTitle.setText(R.string.pay_type_choice_title);
                    this.priceText.setText("");
                    this.vatText.setText("");
                }
                // show the validity information (if available)
                if (!AppHelpers.isPeriodProduct( this.productJson ))
                {
                    // The validity row is only ever made visible here. It is hidden in onCreate
                    // and in the no-price branch below, so a product with zero validity seconds
                    // keeps the row's earlier visibility.
                    long validFromTime = AppHelpers.getValiditySeconds(this.productJson);
                    if (validFromTime > 0) {
                        String validity = FormatUtils.formatTimeLeft(this, validFromTime);
                        this.validFromText.setText(validity);
                        this.validityLayout.setVisibility(View.VISIBLE);
                    }
                }

                // show the display items
                JSONObject product = this.productJson;
                // updatePaymentMethod calls this method often, so the old items are removed first
                // to avoid duplicating them.
                this.displayExtrasLayout.removeAllViews();
                JSONArray display = product.optJSONArray("payment_display");
                if (display != null) {
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.displayExtrasLayout.setVisibility(View.VISIBLE);
                    // An empty payment_display array still makes the layout visible, just with no
                    // children.
                    for (int n = 0; n < display.length(); n++) {
                        JSONObject ditem = display.optJSONObject(n);
                        if (ditem != null) {
                            if (inflater != null) {
                                View displayItemView;
                                DisplayItem item = null;
                                String itemType = ditem.optString("type", "");
                                // The "text" and "image" items are bound to their JSON and the
                                // logo downloader, and "line" needs no data. Any other type leaves
                                // item null and is skipped.
                                switch (itemType) {
                                    case "text": {
                                        displayItemView = inflater.inflate(R.layout.display_text, displayExtrasLayout, false);
                                        item = (DisplayTextLayout) displayItemView;
                                        ((DisplayTextLayout)item).bindText(ditem, logoDownloader, null);
                                        break;
                                    }

                                    case "image": {
                                        displayItemView = inflater.inflate(R.layout.display_image, displayExtrasLayout, false);
                                        item = (DisplayImageLayout) displayItemView;
                                        ((DisplayImageLayout)item).bindImage(ditem, logoDownloader, null);
                                        break;
                                    }

                                    case "line":
                                        displayItemView = inflater.inflate(R.layout.display_line, displayExtrasLayout, false);
                                        item = (DisplayLineLayout) displayItemView;
                                        break;

                                    default:
                                        displayItemView = null;
                                        break;
                                }
                                // A non-null item implies the view was inflated, because item is
                                // always the inflated view cast to its type.
                                if (item != null) {
                                    // set layout params here
                                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    displayItemView.setLayoutParams(params);

                                    this.displayExtrasLayout.addView(displayItemView);
                                    // refresh runs after the view is attached to the layout.
                                    item.refresh();
                                }
                            }
                        }
                    }
                } else {
                    this.displayExtrasLayout.setVisibility(View.GONE);
                }
            } else {
                this.displayExtrasLayout.removeAllViews();
                this.priceText.setText("");
                this.vatText.setText("");

                this.validityLayout.setVisibility(View.GONE);
                this.usesLayout.setVisibility(View.GONE);
                this.durationLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The outcome is read from the "PurchaseResultState" extra, and -123 stands for "not present".
     * RESULT_OK forwards the intent upstream and finishes. A state of -666 shows the
     * PurchaseResult error, and any other state shows nothing. purchaseInProgress is cleared in
     * every case, including after finish(), since finish() does not return early.
     */
    public void handlePurchaseResult(Intent intent) {

        int purchaseResult = -123;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                purchaseResult = extras.getInt("PurchaseResultState", -123);
            }
        }
        if (purchaseResult == RESULT_OK) {
            // The processing intent is passed on as-is, so the caller receives its extras.
            setResult(RESULT_OK, intent); // send result upstream
            finish();
        }

        if (purchaseResult == -666) {
            PurchaseResult result = (PurchaseResult) intent.getSerializableExtra("PURCHASE_RESPONSE");
            String errorMessage = intent.getStringExtra("PURCHASE_MESSAGE");
            String cancelDlgText;
            if (result != null) {
                // Result codes 5 and 30 go to ErrorDialogHelper with the full result. Every other
                // code shows a generic failure title with the PURCHASE_MESSAGE text. A null result
                // shows no dialog.
                if (result.getCode() != 5 &&
                        result.getCode() != 30) {
                    cancelDlgText = getString(R.string.details_dlg_buy_failed_message);
                    DialogUtils.showMessage(this.getSupportFragmentManager(), cancelDlgText, errorMessage);
                } else {
                    ErrorDialogHelper.showError(this.getSupportFragmentManager(), this, result);
                }

            }
        }

        purchaseInProgress = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4742 answers the acceptance screen. acceptPending is cleared whatever the result
        // code, so a cancel lets the user tap purchase again.
        if (requestCode == 4742) {
            acceptPending = false;
            if (resultCode == RESULT_OK) {
                // User has accepted the dialogue!
                synchronized (this) {
                    if (purchaseInProgress) {
                        return;
                    }
                    if (selectedAccount == null) {
                        selectPaymentMethod();
                    }   // we got no payment method, so let's select one.
                    else {
                        // The button is disabled and the flag set before launch, so a second
                        // accept result or tap cannot start a second payment.
                        purchaseButton.setEnabled(false);
                        purchaseInProgress = true;
                        Intent buyIntent = new Intent();
                        buyIntent.setClass(this, ProcessingPaymentActivity.class);
                        buyIntent.putExtra("SELECTED_ACCOUNT", selectedAccount);
                        buyIntent.putExtra("SELECTED_PRODUCTS", selectedProduct);
                        buyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivityForResult(buyIntent, 39321);
                    }
                }

            }
        }

        // The processing outcome is taken from the data extras, not from resultCode.
        if (requestCode == 39321) {
            handlePurchaseResult(data);
        }

        // Request 4739 answers the payment selection screen. On OK, the returned account replaces
        // the current one, and a missing extra leaves selectedAccount null. Auto-selection is
        // switched off so the stored preference does not override the user.
        if (requestCode == 4739) {
            if (data != null && resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // User has selected a new payment.
                    Account newAccount = (Account) extras.getSerializable("SELECTED_ACCOUNT");
                    this.autoSelectAccount = false;
                    this.messageText = getIntent().getStringExtra("MessageText");
                    this.selectedAccount = newAccount;
                }
            } else {
                // On cancel, a default account is looked up only when none is selected, so an
                // existing choice is kept.
                if (this.selectedAccount == null) {


                    this.selectDefaultAccount();
                }

            }

            // updatePaymentMethod runs after every 4739 result, so the payment row and button
            // state match the outcome.
            this.updatePaymentMethod();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set before super so the caller sees a cancellation. The pending
        // reload is removed so it cannot fire after the user leaves.
        setResult(RESULT_CANCELED);
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        AppHelpers.setStatusBarColor( this, R.color.statusBarColor );

        try {

            // Stamping the creation time means that when the product's update time has already
            // passed at first scheduling, the reload waits 30 s rather than 2 s. For example,
            // 1,000 ms after create the gap is under 30,000, which gives a 30,000 ms delay.
            this.lastUpdateTime = ClockSource.getInstance().currentTimeMillis();



            this.messageText = getIntent().getStringExtra("MessageText");
            try {
                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    this.selectedAccount = (Account) extras.getSerializable("SELECTED_ACCOUNT");
                    // A passed IQ_BONUS account does not turn off auto-selection, so the stored
                    // preferred account may still replace it.
                    if (this.selectedAccount != null && !this.selectedAccount.getType().equals("IQ_BONUS"))
                        this.autoSelectAccount = false;
                }
            } catch (Exception err) {
                Log.e("PurchaseActivity", "exception when loading extras", err);
                this.selectedAccount = PaymentManager.getInstance().getDefaultAccount();
            }

            this.purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
            if (this.purchaseObject != null) {
                this.selectedProduct = this.purchaseObject.getSelectedProduct();
                if (purchaseObject.getBaseProduct() != null) {
                    purchaseObject.getBaseProduct().getJson();
                }
            }

            // productJson is derived here from the selected product and stays null when the intent
            // carried none.
            if (this.selectedProduct != null) this.productJson = this.selectedProduct.getJson();

        } catch (Exception err) {
            Log.e("PurchaseActivity", "Exception parsing params", err);
        }


        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.purchaseButton = (Button) findViewById(R.id.purchaseButton);
        this.paymentMethodTitle = (TextView) findViewById(R.id.paymentMethodTitle);
        this.leftIcon = (ImageView) findViewById(R.id.left_icon);
        this.productName = (TextView) findViewById(R.id.shop_detail_name);

        // set up help button
        LinearLayout helpButton = (LinearLayout) findViewById(R.id.help_button);
        // The help row is optional in the layout, so it is wired up only when present.
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener((v) -> {
                Intent intent = new Intent(PurchaseActivity.this, HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("HELP_TOPIC", "purchase");
                startActivity(intent);
            });
        }

        Drawable d = ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon);
        this.leftIcon.setImageDrawable(d);

        this.productName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // From O_MR1 on, the platform TextView method is used. On older devices, text auto-sizing
        // applies only if the view implements AppCompat's AutoSizeableTextView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            productName.setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        } else if (productName instanceof AutoSizeableTextView) {
            ((AutoSizeableTextView) productName).setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        this.priceText = (TextView) findViewById(R.id.shop_detail_price);
        this.vatText = (TextView) findViewById(R.id.shop_detail_vat);
        this.productDescription = (TextView) findViewById(R.id.product_desc);

        this.validityLayout = (LinearLayout) findViewById(R.id.validityLayout);
        ImageView validFromIcon = (ImageView) findViewById(R.id.validFromIcon);
        this.validFromText = (TextView) findViewById(R.id.validFromText);
        this.displayExtrasLayout = (LinearLayout) findViewById(R.id.display_extras_layout);
        this.usesLayout = (LinearLayout) findViewById(R.id.usesLayout);
        TextView usesText = (TextView) findViewById(R.id.usesText);
        this.durationLayout = (LinearLayout) findViewById(R.id.durationLayout);
        ImageView durationIcon = (ImageView) findViewById(R.id.durationIcon);
        this.durationText = (TextView) findViewById(R.id.durationText);
        this.notBuyableMessage = (TextView) findViewById(R.id.not_buyable_message);

        this.variantOptionsLayout = (LinearLayout) findViewById(R.id.variantOptionsLayout);

        //enable links on description
        this.productDescription.setLinksClickable(true);
        // LinkMovementMethod makes links in the spannable description respond to taps.
        this.productDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // tint the icons
        if (validFromIcon != null)
            validFromIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.primaryDarkColor), PorterDuff.Mode.SRC_IN));

        if (durationIcon != null)
            durationIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.primaryDarkColor), PorterDuff.Mode.SRC_IN));

        this.validityLayout.setVisibility(View.GONE);
        this.usesLayout.setVisibility(View.GONE);
        this.durationLayout.setVisibility(View.GONE);

        // prices must be set before selectDefaultAccount runs below, because that method
        // dereferences it whenever a product exists.
        if (this.selectedProduct != null) {
            prices = this.selectedProduct.getPrices();
        }

        View paymentMethodButton = findViewById(R.id.accountLayout);
        this.paymentMethodIcon = (ImageView) findViewById(R.id.paymentMethodIcon);
        this.paymentMethodDescription = (TextView) findViewById(R.id.paymentMethodDescription);
        // An intent-provided message takes priority over the built one.
        if (this.messageText == null) {
            this.messageText = getPurchaseMessage();
        }

        paymentMethodButton.setOnClickListener((v) -> {
            selectPaymentMethod();
        });
        if (this.logoDownloader == null) {
            Log.w("PurchaseActivity", "MerchantLogoDownloader is not created, creating...");
            // A failure to get the downloader is swallowed and leaves logoDownloader null.
            try {
                this.logoDownloader = MerchantLogoDownloader.getInstance(this);
            } catch (Exception err) {

            }

        }


        // The initial state is built only when both the product and the purchase object are
        // present. Options are built first, then applied, so the preselected values resolve to a
        // concrete variant and rerun account selection.
        if (this.productJson != null && this.purchaseObject != null) {
            this.logoKey = "product:" + AppHelpers.getProductId(this.productJson);


            selectDefaultAccount();
            updatePaymentMethod();

            updateProduct();
            buildVariantOptions();
            applySelectedOptions();
        }

        // The broadcast goes through LocalBroadcastManager, so only senders inside this app's
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(purchaseCompletedReceiver,
                new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
    }


    /**
     * The checks run in order: connectivity, account present, account valid, purchase not already
     * running, mobile network for OPERATOR accounts, and no acceptance pending. Only then is the
     * acceptance screen launched. synchronized pairs it with the accept-result block in
     * onActivityResult.
     */
    public synchronized void onPurchaseClick(View view) {
        boolean allowed = true;
        if (!PaymentManager.getInstance().isConnected()) {
            allowed = false;

            // With no connection, the dialog's dismissal finishes the whole activity, not just the
            // dialog.
            DialogUtils.showResourceMessage(this.getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
                    .setOnDismissListener((dialog) -> {
                        finish();

                    });
        }

        if (!allowed) {
            return;
        }

        if (this.selectedAccount == null) {
            return;
        }

        if (!accountValid) {
            return;
        }

        if (purchaseInProgress) {
            // Already being bought
            return;
        }

        if ("OPERATOR".equals(this.selectedAccount.getType())) {
            if (!NetworkUtils.getInstance().hasMobileNetwork()) {
                DialogUtils.showResourceMessage(this.getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.dlg_operator_bad_network_message);
                return;
            }
        }

        if (acceptPending) {
            // The AcceptPurchaseActivity is running in the foreground
            // Hence it is being waited for
            return;
        }

        this.acceptPending = true;

        // The pending reload is cancelled, so the product cannot be replaced while the user is
        // accepting. onStart schedules it again.
        if (this.updateRunnable != null) {
            handler.removeCallbacks(this.updateRunnable);
            this.updateRunnable = null;
        }

        // A fresh reference code is generated for each purchase attempt and stored on the selected
        // product before it is handed on.
        ApiRequest.newReferenceCode();
        String refCode = ApiRequest.getReferenceCode();
        this.selectedProduct.setReferenceCode(refCode);

        Intent buyIntent = new Intent();
        buyIntent.setClass(this, AcceptPurchaseActivity.class);
        buyIntent.putExtra("selected_account", this.selectedAccount);

        buyIntent.putExtra("PURCHASEOBJECT", this.purchaseObject);
        buyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result arrives in onActivityResult under request 4742.
        this.startActivityForResult(buyIntent, 4742);

    }


    /**
     * One OptionView is rebuilt per option key. Keys already in selectedOptions keep their pick.
     * New keys take the value named by the purchase object's selected variant id, or else the
     * key's first value. For example, keys [zone: A,B] with selected variant rule {id:"p2",
     * zone:"B"} preselect B, and with no id they preselect A.
     */
    public void buildVariantOptions() {
        ProductSelection productSelection = this.purchaseObject.getBaseProduct();
        if (productSelection == null) return;

        JSONArray keyPrices = AppHelpers.getOptions(productSelection.getJson());
        JSONArray priceRules = AppHelpers.getPriceRules(productSelection.getJson());

        // The views are cleared before the null checks, so a product without options or rules
        // shows an empty layout.
        this.variantOptionsLayout.removeAllViews();
        this.optionViews.clear();

        if (keyPrices == null) return;
        if (priceRules == null) return;


        String optionID = this.purchaseObject.getSelectedVariantId();
        JSONObject selectedVariant = null;

        if (optionID != null && !optionID.isEmpty()) {


            // The rule whose "id" equals the selected variant id is taken, and if several match,
            // the last one wins.
            for (int n = 0; n < priceRules.length(); n++) {
                JSONObject rule = priceRules.optJSONObject(n);
                if (rule != null) {
                    String identifier = rule.optString("id");
                    if (optionID.equals(identifier)) {
                        selectedVariant = rule;
                    }
                }
            }
        }

        boolean allValid = true;
        HashMap<String, JSONObject> selected = new HashMap<>();


        // busca en selectedVariant la opcion seleccionada
        if (selectedVariant != null) {
            for (int n = 0; n < keyPrices.length(); n++) {
                JSONObject keyObject = keyPrices.optJSONObject(n);
                if (keyObject != null) {
                    String key = keyObject.optString("key");
                    JSONArray values = keyObject.optJSONArray("values");
                    boolean valid = false;
                    if (values != null) {
                        String selectedValue = selectedVariant.optString(key);
                        if (!selectedValue.isEmpty()) {
                            for (int i = 0; i < values.length(); ++i) {
                                JSONObject valueObject = values.optJSONObject(i);
                                String value = valueObject.optString("value", "");
                                if (!value.isEmpty() && value.equals(selectedValue)) {
                                    selected.put(key, valueObject);
                                    valid = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A single key whose variant value is missing or unknown invalidates the whole
                    // preset. The code then falls back to first values instead of mixing preset
                    // and default picks.
                    if (!valid) {
                        allValid = false;
                        break;
                    }
                }
            }
        }
        if (!allValid) {
            selected.clear();
        }

        for (int n = 0; n < keyPrices.length(); n++) {
            JSONObject keyObject = keyPrices.optJSONObject(n);
            if (keyObject != null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                OptionView view = null;

                if (inflater != null) {
                    view = (OptionView) inflater.inflate(R.layout.view_variant_option, variantOptionsLayout, false);
                }


                if (view != null) {
                    view.headingJson = keyObject;
                    String key = keyObject.optString("key");
                    // An existing pick is reused, so rebuilding after a reload does not reset what
                    // the user chose.
                    if (!selectedOptions.containsKey(key)) {
                        JSONArray values = keyObject.optJSONArray("values");
                        if (values != null && values.length() > 0) {
                            JSONObject firstObject;
                            // A non-empty preset covers every key, so the lookup by key finds a
                            // value for each option.
                            if (selected.size() > 0) {
                                firstObject = selected.get(key);
                            } else firstObject = values.optJSONObject(0);

                            if (firstObject != null) {
                                view.detailJson = firstObject;
                                selectedOptions.put(key, firstObject);
                            }
                        }
                    } else {
                        view.detailJson = selectedOptions.get(key);
                    }
                    view.bindData();

                    // Tapping an option opens the picker with its heading and current value. The
                    // picker limits choices to rules compatible with the other picks.
                    view.setOnClickListener((v) -> {
                        // launch selector
                        OptionView optView = (OptionView) v;
                        this.showOptionPicker(optView.headingJson, optView.detailJson);
                    });

                }
                variantOptionsLayout.addView(view);
                optionViews.add(view);

            }
        }
    }

    // loads the merchant's logo
    public void loadMerchantLogo(MerchantLogoDownloader downloader, DataChangeCallback callback) {
        // The bitmap is requested from the downloader synchronously. A null result, or one with
        // zero width or height, falls back to the default ticket icon.
        if (!logoKey.isEmpty()) {

            Bitmap b = downloader.loadLogo(logoKey, this.leftIcon, 0, callback);
            if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0) {
                Drawable d = ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon);
                this.leftIcon.setImageDrawable(d);
            } else {
                this.leftIcon.setImageBitmap(b);
            }
        }
    }

    /**
     * Three stages run in order. First, the stored preferred account is tried while auto-selection
     * is on. Next, the current account is kept if it still qualifies. Last, the store's accounts
     * are scanned in order for the first that qualifies. An account qualifies when the product has
     * a non-null price for its type, canPay that price, and is not disabled. Stages two and three
     * also exclude IQ_BONUS.
     */
    private void selectDefaultAccount() {
        Account choice = null;


        if (this.autoSelectAccount && this.selectedProduct != null) {
            choice = PaymentManager.getInstance().getSettingsStore().getPreferredAccount(this.selectedProduct.getPreferenceKey());
            if (choice != null) {
                // The preferred account is not checked against IQ_BONUS, so a stored bonus
                // preference can be chosen here.
                Number price = (Number) prices.get(choice.getType());
                if (price != null) {
                    if (choice.canPay(price.doubleValue())) {
                        if (!choice.isDisabled()) {
                            this.selectedAccount = choice;
                            return;
                        }
                    }
                }
            }
        }
        boolean needToSearch = true;
        if (this.selectedAccount != null && this.selectedProduct != null) {
            // The current account is dropped only when the product has a non-null price for its
            // type and that price fails a check. If its type has no price at all, the account is
            // kept and a search still runs.
            if (prices.containsKey(this.selectedAccount.getType())) {
                Number price = (Number) prices.get(this.selectedAccount.getType());
                if (price != null) {
                    if (this.selectedAccount.canPay(price.doubleValue())
                            && !this.selectedAccount.isDisabled()
                            && !"IQ_BONUS".equals(this.selectedAccount.getType())) {
                        needToSearch = false;
                    } else {
                        this.selectedAccount = null;
                    }
                }
            }
        }
        if (needToSearch) {
            // get payment methods array
            if (this.selectedProduct != null) {
                // goes through the wallet payment methods, and return the first one that is valid.
                ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();
                // For example, accounts [IQ_BONUS, CREDITCARD] with a price listed for both pick
                // CREDITCARD, provided it canPay and is enabled. If nothing qualifies,
                // selectedAccount is left as it was.
                for (Account account : accounts) {
                    if (prices.containsKey(account.getType())) {
                        Number price = (Number) prices.get(account.getType());
                        if (price != null) {
                            if (!"IQ_BONUS".equals(account.getType())) {
                                if (account.canPay(price.doubleValue())) {
                                    if (!account.isDisabled()) {
                                        this.selectedAccount = account;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The reload delay is the time until the purchase object's update time. If that time has
     * passed, the delay is 2 s when the last load was more than 30 s ago and 30 s otherwise. For
     * example, an update time 5 s ahead gives 5,000 ms, and a past time with the last load 40 s
     * ago gives 2,000 ms.
     */
    private void scheduleProductUpdate() {
        if (this.purchaseObject != null) {
            this.nextUpdateTime = this.purchaseObject.getUpdateTime();
            long currentTime = ClockSource.getInstance().currentTimeMillis();
            long difference = this.nextUpdateTime - currentTime;

            if (difference <= 0) {
                long diff = 100000L;
                // With no recorded load, the gap defaults to 100,000 ms, which falls into the 2 s
                // branch.
                if (lastUpdateTime > 0) diff = currentTime - lastUpdateTime;

                // if more then 30 secs since last update, set difference to 2 secs, to redo update asap
                if (diff > (30 * 1000L)) {
                    difference = 2000;
                } else {
                    // else - redo update in 30 secs.
                    difference = 30 * 1000L;
                }
            }

            final ProductSelection selProd = purchaseObject.getBaseProduct();

            final int productOrderIndex = 0; // update first variant selection

            // The product reloaded is the base product's id. Without a base product, it is the
            // first listed product's id, or "" when the list is empty.
            final String localSelectedID = this.purchaseObject != null && this.purchaseObject.getProducts() != null && this.purchaseObject.getProducts().size() > 0 ? ((ProductSelection) this.purchaseObject.getProducts().get(productOrderIndex)).getId() : "";
            final String finalProductID = selProd != null && this.purchaseObject.getBaseProduct() != null ? this.purchaseObject.getBaseProduct().getId() : localSelectedID;

            final ArrayList<String> fid = new ArrayList<>();
            fid.add(finalProductID);

            this.updateRunnable = () -> {
                showProgress();
                // A successful reload replaces the purchase object, reruns the same chain as
                // onCreate and reschedules itself. A failed one shows an error and does not
                // reschedule until onStart runs again.
                PaymentManager.getInstance().getSettingsStore().loadProducts(fid, (PurchaseObject po, PurchaseResult updateResult) -> {
                    if (updateResult.isSuccess()) { // If succesful
                        purchaseObject = po;  // update purchaseobject
                        this.lastUpdateTime = ClockSource.getInstance().currentTimeMillis();

                        selectDefaultAccount();
                        updatePaymentMethod();

                        updateProduct();
                        buildVariantOptions();
                        applySelectedOptions();
                        scheduleProductUpdate();  // redo checking if update is needed
                        dismissProgress();
                    } else {
                        dismissProgress();
                        // handle error
                        ErrorDialogHelper.showError(this.getSupportFragmentManager(), this, updateResult);
                    }
                    return true;
                });
            };
            // The reload is posted on the main-looper handler, and the delay is in milliseconds.
            handler.postDelayed(this.updateRunnable, difference);
        }
    }

    /**
     * Each selected key/value pair narrows the base product's price rules. If exactly one rule
     * remains, the product with that rule's id becomes selected. Zero or several rules clear the
     * selection, which disables purchasing until the picks are complete. The filters intersect, so
     * HashMap iteration order does not change the outcome.
     */
    private void applySelectedOptions() {
        ProductSelection selection = purchaseObject.getBaseProduct();
        if (selection == null) {
            return;
        }
        JSONObject json = selection.getJson();

        JSONArray keyPrices = AppHelpers.getOptions(json);
        JSONArray priceRules = AppHelpers.getPriceRules(json);

        if (keyPrices == null) {
            return;
        }
        if (priceRules == null) {
            return;
        }

        ProductSelection newSel = null;
        JSONArray rules = null;
        Iterator<String> keyIterator = this.selectedOptions.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            JSONObject value = this.selectedOptions.get(key);
            if (value != null) {
                String sKeyStr = value.optString("value");

                // The matching option view is rebound so it shows the stored value.
                for (OptionView optionView : this.optionViews) {
                    String vKey = optionView.headingJson.optString("key");
                    if (key.equals(vKey)) {
                        optionView.detailJson = value;
                        optionView.bindData();
                        break;
                    }
                }

                // For example, rules {p1: zone A, adult} and {p2: zone A, child} filtered by zone
                // A and age child leave only p2. Filtering by zone A alone leaves two rules, which
                // clears the selection.
                if (rules == null) {
                    rules = filterRules(key, sKeyStr, priceRules);
                } else {
                    rules = filterRules(key, sKeyStr, rules);
                }
            }
        }
        // Rules array is only one item
        // means proper choice made.
        String newId = null;
        if (rules != null && rules.length() == 1) {
            JSONObject rule = rules.optJSONObject(0);
            newId = rule.optString("id");
            for (Object entry : purchaseObject.getProducts()) {
                ProductSelection product = (ProductSelection) entry;
                String pId = product.getId();
                if (pId.equals(newId)) {
                    newSel = product;
                    break;
                }
            }
            // no product matches the chosen rule, keep the current selection
            if (newSel == null) {
                return;
            }
            purchaseObject.setSelectedProduct(newSel);
            productJson = newSel.getJson();
        } else {
            // clear product
            purchaseObject.setSelectedProduct(null);
            productJson = null;
        }

        // In the clearing branch newSel is null, so selectedProduct becomes null together with
        // productJson.
        this.selectedProduct = newSel;
        this.selectDefaultAccount();
        this.updatePaymentMethod();

        this.updateProduct();
    }

    /**
     * The logo and the payment row are refreshed, and the button is enabled or disabled. An
     * account whose type has no price for the current product is dropped first. accountValid is
     * set true only when an account, a product and buyable all hold.
     */
    public void updatePaymentMethod() {
        this.loadMerchantLogo(this.logoDownloader, this.logoCallback);

        Drawable p = null;
        if (this.selectedAccount != null && this.selectedProduct != null) {
            // display the account's name
            this.paymentMethodTitle.setText(FormatUtils.getAccountDescription(this, this.selectedAccount));

            // check if the one the account is selected for even has a price
            Number price = (Number) prices.get(this.selectedAccount.getType());
            if (price == null) {
                this.selectedAccount = null;
            }
        }

        // This branch is the only one that marks the account valid, and it also rebuilds the price
        // rows for the account's price.
        if (this.selectedAccount != null && this.selectedProduct != null && buyable) { // if there is a selected payment method, and a price
            int iconResourceId = PaymentTypeResolver.getInstance().getLogoResource(this.selectedAccount.getType());
            p = iconResourceId != 0 ? ContextCompat.getDrawable(this, iconResourceId) : null;
            this.paymentMethodIcon.setImageDrawable(p);
            this.paymentMethodTitle.setText(FormatUtils.getPaymentName(this, this.selectedAccount.getType()));
            String desc = FormatUtils.getAccountDescription(this, this.selectedAccount);
            if (desc.isEmpty()) {
                this.paymentMethodDescription.setVisibility(View.GONE);
            } else {
                this.paymentMethodDescription.setVisibility(View.VISIBLE);
                this.paymentMethodDescription.setText(desc);
            }

            this.accountValid = true;
            this.purchaseButton.setEnabled(true);
            updatePriceDetails();
        } else { // no method selected or no price for selected method
            // With no usable account, the row falls back to the CREDITCARD logo and empty texts.
            int iconResourceId = PaymentTypeResolver.getInstance().getLogoResource("CREDITCARD");
            p = iconResourceId != 0 ? ContextCompat.getDrawable(this, iconResourceId) : null;
            this.paymentMethodIcon.setImageDrawable(p);
            this.paymentMethodTitle.setText("");
            this.accountValid = false;
            this.paymentMethodDescription.setText("");
            this.purchaseButton.setEnabled(false);

            updatePriceDetails();
            // The not-buyable message is handled here as well, since this path can run without
            // updateProduct.
            if (!buyable) {
                purchaseButton.setEnabled(false);
                String reason = this.productJson != null ? this.productJson.optString("buyable_reason", "") : "";
                if (!reason.isEmpty()) {

                    String reasonText = PaymentTypeResolver.getInstance().getMessage(reason, this);
                    this.notBuyableMessage.setText(reasonText);

                    this.notBuyableMessage.setVisibility(View.VISIBLE);
                }
            } else {
                this.notBuyableMessage.setVisibility(View.GONE);
                purchaseButton.setEnabled(true);
            }
        }
        // Whichever branch ran, a missing account leaves the button disabled, including after the
        // buyable branch enabled it.
        if( this.selectedAccount == null )
        {
            purchaseButton.setEnabled(false);
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.wrapContext first, so resources and
        // strings resolve against the returned context.
        super.attachBaseContext(LocaleHelper.wrapContext( newBase ) );
    }


    /**
     * Calling this with no dialog showing is harmless. Resetting the field lets showProgress
     * create a new dialog later.
     */
    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * The method returns a new array holding the objects in source whose string at key equals
     * value. Entries that are not objects are skipped, and source is not changed. A missing key
     * reads as "", so it matches only an empty value. For example, filtering [{zone:A},{zone:B}]
     * by zone=A returns [{zone:A}].
     */
    public JSONArray filterRules(String key, String value, JSONArray source) {
        JSONArray newRules = new JSONArray();

        for (int i = 0; i < source.length(); ++i) {
            JSONObject item = source.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String sVal = item.optString(key, "");
            if (sVal.equals(value)) {
                newRules.put(item);
            }

        }
        return newRules;
    }


    @Override
    public void onDestroy() {
        // The null check and reset mean the receiver is unregistered at most once.
        if (this.purchaseCompletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseCompletedReceiver);
            purchaseCompletedReceiver = null;
        }
        Log.i("PurchaseActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The payment row is refreshed on every return to the foreground, for example after
        // another activity closes.
        this.updatePaymentMethod();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e( "PurchaseActivity", "onStart" );
        LocationFinder.getInstance().resume();


        this.updatePaymentMethod();

        // Each start schedules a reload, which also restores the one cancelled by a purchase tap
        // or back press.
        this.scheduleProductUpdate();

        if (!this.scrolledDown) {

            // After 200 ms the scroll view animates over one second to its bottom edge coordinate,
            // and only on the first start.
            this.scrollView.postDelayed(() -> {
                ObjectAnimator anim = ObjectAnimator.ofInt(this.scrollView, "scrollY", this.scrollView.getBottom());
                anim.setDuration(1000);
                anim.start();
                this.scrolledDown = true;
            }, 200);
        }
    }

    public void showProgress() {
        // At most one progress dialog exists at a time. If showing fails, the error is logged and
        // the field stays null.
        if (progressDialog == null) {
            try {
                progressDialog = ProgressDialog.show(this.getSupportFragmentManager());
            } catch (Exception exc) {
                Log.e("PurchaseActivity", "Exception with progressDialog", exc);
            }
        }
    }

    void selectPaymentMethod() {
        if (this.messageText == null) {
            this.messageText = getPurchaseMessage();
        }

        // Without a product there are no prices to choose an account for, so the selection screen
        // is not opened.
        if (selectedProduct == null)
            return;

        Intent payIntent = new Intent();
        payIntent.setClass(PurchaseActivity.this, SelectPaymentPrePurchaseActivity.class);
        payIntent.putExtra("ReturnToCaller", true);
        payIntent.putExtra("MessageText", messageText);
        payIntent.putExtra("SELECTED_ACCOUNT", selectedAccount);
        payIntent.putExtra("SELECTED_PRODUCTS", selectedProduct);

        payIntent.putExtra("PURCHASEOBJECT", purchaseObject);
        payIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The chosen account returns in onActivityResult under request 4739.
        startActivityForResult(payIntent, 4739);
    }

}
