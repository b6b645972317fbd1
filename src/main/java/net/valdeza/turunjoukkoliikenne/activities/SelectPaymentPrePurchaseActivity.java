/*
 * Lets the user pick a payment method for a product selection that has already been chosen, then
 * hands the chosen account on to a purchase. onCreate reads the selection and its per-method price
 * map from the launching intent. onStart rebuilds one row for each usable account, addable method
 * or placeholder. Tapping a row purchases, opens registration or starts an add-method activity.
 * Results return through onActivityResult by request code: 1 after adding a method, 2 to continue
 * adding the remembered method, and 3 after the purchase screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.callback.ResultCallback;
import sdk.core.api.purchase.PurchaseObject;
import api.model.Account;
import mobile.payment.sdk.model.MerchantInfo;
import api.model.ProductSelection;
import api.purchase.VirtualConsumerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class SelectPaymentPrePurchaseActivity extends AppCompatActivity {

    private static final String TAG = "AddConsumerAccountA";

    private LinearLayout accountListLayout;
    private DialogFragment loadingFragment;
    /**
     * Set when an add-method flow starts and cleared when its result arrives; while it is true,
     * taps on ADD rows are ignored.
     */
    private boolean busy = false;
    /**
     * Method name of the last tapped ADD row, kept across the add activity so onActivityResult can
     * find the account it created.
     */
    String selectedMethod;
    private PurchaseObject purchaseObject;
    /**
     * Raw map from payment method name to a Number price, read from the product selection; a
     * method with no entry here cannot be selected.
     */
    private HashMap prices;
    /**
     * When true, the chosen account goes back to the launching activity instead of opening
     * PurchaseActivity.
     */
    private boolean returnToCaller = false;
    /**
     * Method names allowed for this purchase, taken from the keys of prices.
     */
    private String[] selectedIds = null;
    private ProductSelection selectedProducts;
    private BroadcastReceiver networkReceiver = null;
    private String messageText = null;
    /**
     * True from launching PurchaseActivity until its result arrives, so a second tap cannot start
     * another purchase.
     */
    private boolean purchasing = false;

    /**
     * Receives the result of the license page fetch started in onAccountClicked.
     */
    ResultCallback paymentListener = new SelectPaymentPrePurchaseCallback(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Only SELECTED_PRODUCTS is required; the message text and purchase object are just passed
        // on to the purchase intent.
        messageText = getIntent().getStringExtra("MessageText");
        selectedProducts =  (ProductSelection) getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        returnToCaller = getIntent().getBooleanExtra("ReturnToCaller", false);

        // Without a product selection there is nothing to price, so the screen closes at once.
        if( selectedProducts == null) {
            finish();
            return;
        }
        prices = selectedProducts.getPrices();
        // One entry per priced method; the order follows the map and is not relied on.
        selectedIds = (String[]) prices.keySet().toArray(new String[prices.keySet().size()]);

        // Only a ready consumer gets the account list; otherwise the app restarts at
        // AppStartActivity with next stage 3 in a cleared task, and this activity finishes.
        if (PaymentManager.getInstance().isConsumerReady()) {
            setContentView(R.layout.activity_add_consumer_accounts);

            accountListLayout = (LinearLayout) findViewById(R.id.addPaymentMethodLayout);

            // Registered in onStart and unregistered in onStop.
            networkReceiver =  new SelectPaymentCloseReceiver(this);
        }
        else {
            Intent appStartActivity = new Intent(this, AppStartActivity.class);
            appStartActivity.putExtra("appStartActivityNextStage", 3);
            appStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(appStartActivity);
            finish();
        }

        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        // Cancelled is the default result, so leaving by back without completing a purchase
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);

         // Result from adding a payment method
        if (requestCode == 1) {
            // The add flow is over whatever its outcome, so ADD rows can be tapped again.
            busy = false;
            if (resultCode == RESULT_OK) {

                String addedMethodType = selectedMethod;
                ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();
                Account selectedAccount = null;

                // The first stored account whose method equals the one just added is used; if none
                // matches, purchaseWithAccount receives null and only logs.
                if (addedMethodType != null) {
                    for (Account ac : accounts) {
                        if (addedMethodType.equals(ac.getMethod())) {
                            selectedAccount = ac;
                            break;
                        }
                    }
                }

                purchaseWithAccount(selectedAccount);
            }
        } else if (requestCode == 2) {
            // An OK result continues into the add activity for the method remembered in
            // selectedMethod; any other result ends the add flow.
            if (resultCode == RESULT_OK) {
                startAddPaymentMethod(selectedMethod);
            } else {
                busy = false;
            }
        } else if( requestCode == 3) { // Result from purchase activity
            // Cleared on any outcome; only an OK purchase passes RESULT_OK back and closes this
            // screen, otherwise the list stays for another try.
            purchasing = false;
            if( resultCode == RESULT_OK ) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Both targets report back with request code 1. methodType must not be null, because switching
     * on a null String throws NullPointerException. The progress dialog shown by onAccountClicked
     * is dismissed once the activity is launched.
     */
    final void startAddPaymentMethod(String methodType) {

        switch (methodType) {
            // IQ Billing has its own add activity
            case "IQ_BILLING":{
                Intent intent = new Intent(this, AddIqBillingActivity.class);
                startActivityForResult(intent, 1);
                break;
            }

            // Others type are card based and use a general purpose add activity
            default: {
                Intent intent = new Intent(this, AddPaymentMethodActivity.class);
                intent.putExtra("CARD_TYPE", methodType);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 1);
                break;
            }
        }

        dismissLoadingFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is rebuilt on every start, so returning from an add or purchase screen shows
        // the current accounts without duplicating rows.
        this.accountListLayout.removeAllViews();

        MerchantInfo info = PaymentManager.getInstance().getMerchantInfo();
        ArrayList<Account> consumerAccounts = PaymentManager.getInstance().getSettingsStore().getAccounts();


        Account iqBonusAccount = null;
        for (Account acct : consumerAccounts) {
            if (acct.getMethod().equals("IQ_BONUS")) {
                iqBonusAccount = acct;
                break;
            }
        }

        // An IQ_BONUS account moves to the top only when there are other accounts for it to move
        // ahead of.
        if ((iqBonusAccount != null) && (consumerAccounts.size() > 1)) {
            consumerAccounts.remove(iqBonusAccount);
            consumerAccounts.add(0, iqBonusAccount);
        }

        List<String> methods = info.getPaymentMethods();
        List<String> addMethods = new ArrayList<String>();

        // Addable methods are considered only with a virtual login; otherwise addMethods stays
        // empty.
        if(VirtualConsumerManager.getInstance().hasVirtualLogin()){
            addMethods = info.getAddableMethods();
        }

        //Handle consumer account list
        ArrayList<String> listOfFullText = new ArrayList<String>(); //List of all payment methods.
        ArrayList<String> modifiedMethods = new ArrayList<String>(); //Payment methods with the addable ones first

        listOfFullText.addAll(methods);

        if(VirtualConsumerManager.getInstance().hasVirtualLogin() && addMethods.size()>0) {

            // Each addable method is inserted at index 0, so addable methods end up ahead of the
            // rest in reverse order. Example: methods [A, B, C] with A and C addable give [A],
            // then [A, B], then [C, A, B] with counter 2, and the placeholder goes in at index 2,
            // giving [C, A, placeHolderForTxt, B].
            int counter = 0;

            /* Sort the list so that addable paymentMethods are first in the list */

            for (String s : listOfFullText) {

                /* Loop all fullTextMethods and see if its addable. If true, add it first to the list
                 * otherwise, add to the end of the modifiedList */
                if (containsString(addMethods, s)) {
                    modifiedMethods.add(0, s);
                    counter++;

                } else {
                    modifiedMethods.add(s);
                }

            }

            /* Placeholder row is added after the addable methods */
            modifiedMethods.add(counter, "placeHolderForTxt");
        }
        else{

            // Without a virtual login or addable methods, the merchant's list is used as is and no
            // placeholder row is added.
            modifiedMethods = listOfFullText;
        }


        ArrayList<Account> methodList = new ArrayList<>();
        // Existing accounts are kept only for methods the merchant offers.
        for (Account acct : consumerAccounts) {
            if( modifiedMethods.contains(acct.getMethod()) ) {

                //Hidden accounts are not listed
                if( ! acct.isHidden() ) {
                    methodList.add(acct);
                }

                // A visible account with status "0" removes its method from modifiedMethods, so no
                // extra add row is built for it; remove drops only the first occurrence.
                if(acct.getStatus().equals("0") && !acct.isHidden()){
                    
                    modifiedMethods.remove(acct.getMethod());
                }
            } 
        }

        /* Handle addable paymentMethods */
        for (String method : modifiedMethods) {

            // Each remaining method, the placeholder included, becomes a synthetic account with
            // position -1. With a virtual login, methods not in addMethods are marked NO ADD,
            // which makes a tap open registration; all others are marked ADD.
            Account newAccount = new Account();
            newAccount.setMethod(method);
            newAccount.setPosition(-1);
            if(VirtualConsumerManager.getInstance().hasVirtualLogin() && !containsString(addMethods, method)){
                newAccount.setStatus("NO ADD");
            }
            else{
                newAccount.setStatus("ADD");
            }
            methodList.add(newAccount);

        }

        // Construct view by consumer accounts and defined merchant payment methods
        for (Account account : methodList) {
            View v = null;
            String method = account.getMethod();

            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The placeholder entry gets a text-only row instead of an account row.
            if(method.equals("placeHolderForTxt")){

                if(inflater != null) {
                    v = inflater.inflate(R.layout.tablerow_placeholder_for_account_text, this.accountListLayout, false);
                }

                if (v != null)
                    v.requestLayout();
            }

            else {

                if(inflater != null) {
                    v = inflater.inflate(R.layout.account_select_and_add_tablerow, this.accountListLayout, false);
                }

                if (v != null) {
                    ImageView logoImage = (ImageView) v.findViewById(R.id.account_image);
                    TextView accountTitleText = (TextView) v.findViewById(R.id.account_title_text);
                    TextView accountPriceText = (TextView) v.findViewById(R.id.account_price_text);
                    TextView descriptonText = (TextView) v.findViewById(R.id.account_description_text);
                    TextView accountDescription = (TextView) v.findViewById(R.id.account_local_description);


                    if (logoImage != null) {

                        int logoResource = PaymentTypeResolver.getInstance().getLogoResource(method);
                        Drawable d = ContextCompat.getDrawable(this, logoResource);
                        logoImage.setImageDrawable(d);
                    }

                    String text = PaymentTypeResolver.getInstance().getDisplayName(method, this);
                    // Only a credit card ADD row gets the add prefix: the add string, a space,
                    // then the display name in lower case.
                    if (account.getStatus().equals("ADD") && account.getMethod().equals("CREDITCARD")) {
                        text = this.getString(R.string.add) + " " + text.toLowerCase();
                    }
                    accountTitleText.setText(text);

                    accountDescription.setText( PaymentTypeResolver.getInstance().getDescription(method, this) );

                    String priceText = this.getString(R.string.price);
                    // Methods missing from prices show empty price text; the same lookup later
                    // decides whether the row can be selected.
                    Number priceNumber = (Number) prices.get(method);
                    if (priceNumber != null)
                        accountPriceText.setText(priceText + " : " + FormatUtils.formatMoney(this, priceNumber.doubleValue(), ""));
                    else {
                        accountPriceText.setText("");
                    }

                    String description = account.getDescription();
                    // A missing or empty account description hides its view rather than leaving a
                    // blank line.
                    if (description != null && description.length() > 0) {
                        descriptonText.setText( description );
                    }
                    else {
                        descriptonText.setVisibility(View.GONE);
                    }

                    v.requestLayout();
                } // End v != null
            }

            if (v != null) {

                String methodName = account.getMethod();
                boolean selectionPossible = true;

                // A row is selectable only if its method is in selectedIds and has a price; for
                // priced accounts, isPriceAllowed on that price then decides on its own.
                if(selectedIds != null) {

                    selectionPossible = false;

                    for (String allowrdId : selectedIds) {
                        if (methodName.equals(allowrdId)) {
                            selectionPossible = true;
                            break;
                        }
                    }
                }

                Number accountMinPrice = (Number) prices.get(account.getMethod());
                if( accountMinPrice == null ) {
                    selectionPossible = false;
                } else if( account.isPriced() )
                    selectionPossible = account.isPriceAllowed(accountMinPrice.doubleValue());


                //If passed method is IqBonus, results must pass custom checks
                if(methodName.equals("IQ_BONUS")) {

                    // IQ_BONUS rows are left out entirely, not just disabled, when they are ADD
                    // rows, have a minimum price of 0, or reject the selection's price; since &&
                    // binds tighter than ||, the price check only runs when a price exists.
                    if(account.getStatus().equals("ADD") ||
                            account.getMinPrice() == 0 ||
                            accountMinPrice != null && !account.isPriceAllowed(accountMinPrice.doubleValue())) {
                        //Skip payment method
                        continue;
                    }
                }

                // The tag carries the account to onAccountClicked. Rows that cannot be selected
                // still get the listener but are disabled, and a disabled view does not deliver
                // clicks; the background colour follows the same flag.
                v.setTag(account);
                v.setOnClickListener(this::onAccountClicked);
                v.setEnabled(selectionPossible);

                View content = v.findViewById(R.id.account_content);
                content.setEnabled(selectionPossible);
                content.setBackgroundColor(this.getResources().getColor(selectionPossible ? R.color.app_elevation_foreground : R.color.app_disabled_element));
                this.accountListLayout.addView(v);
            }
        }


        // Registered on every start and undone in onStop, which ties the registration to the
        // visible period.
        IntentFilter networkChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkChangeFilter);
    }

    /**
     * Linear scan using equals; returns false for an empty list.
     */
    private boolean containsString(List<String> list, String item){

        boolean containsItem = false;
        for(String currentItem :list){

            if(currentItem.equals(item)){

                containsItem = true;
                break;
            }
        }

        return containsItem;
    }

    /**
     * Three outcomes depend on the tapped account's status: with a virtual login, NO ADD opens
     * registration; any status other than ADD purchases at once; ADD starts the add flow unless
     * one is already busy.
     */
    public void onAccountClicked(View v) {

        Account selectedAccount = (Account) v.getTag();
        if(VirtualConsumerManager.getInstance().hasVirtualLogin() && selectedAccount.getStatus().equals("NO ADD")){
            startActivity(new Intent(this, RegistrationActivity.class));
        }
        else if (!selectedAccount.getStatus().equals("ADD"))
            purchaseWithAccount(selectedAccount);
        else if( ! busy) {
            busy = true;
            // Start selected payment method addition
            // Check account type from the tag in selected view
            if (loadingFragment == null) {
                // The dialog stays up until startAddPaymentMethod or dismissLoadingFragment
                // removes it.
                loadingFragment = ProgressDialog.show(getSupportFragmentManager());
            }
            selectedMethod = selectedAccount.getMethod();

            boolean isLicensed = true;

            if( selectedMethod == null ) {
                return;
            }
            else if( selectedMethod.equals("IQ_BILLING") ) {
                // For IQ_BILLING, when the store reports the account available, its license page
                // is fetched first, bypassing the cache; the name becomes IQ_BILLING.license.html,
                // the result goes to paymentListener, and the add activity is not started here.
                // Otherwise the add activity starts directly.
                isLicensed = PaymentManager.getInstance().getSettingsStore().isAccountAvailable(selectedMethod);

                if( selectedMethod != null && isLicensed ) {

                    PaymentManager.getInstance().fetchUrl(
                            paymentListener,
                            String.format("%1$s.license.html", selectedMethod),
                            "force_skip_cache");
                    return;
                }
            }
            startAddPaymentMethod(selectedMethod);
        }
    }

    /**
     * Clears the reference even when no dialog exists, so the next progress dialog is created
     * afresh.
     */
    public void dismissLoadingFragment() {
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
        loadingFragment = null;
    }

    /**
     * Hands the account on together with the message text, the purchase object and, when present,
     * the selection's product JSON as a string.
     */
    void purchaseWithAccount(Account selectedAccount) {

        if (selectedAccount == null) {
            Log.e(TAG, "Account is NULL!");
            return;
        }

        // Prevent a second purchase trigger.
        if( purchasing ||  selectedAccount.getStatus().equals("ADD") ) {
            // ADD rows stand for methods not yet added and cannot pay.
            return;
        }

        // Here we have the selected payment method
        Intent intent = new Intent();
        intent.putExtra("MessageText", messageText);
        intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        JSONObject products = selectedProducts.getProductJson();
        if( products != null ) {
            intent.putExtra("PRODUCTS", products.toString());
        }

        // With returnToCaller the intent goes back as this activity's OK result; otherwise
        // PurchaseActivity runs with request code 3, and purchasing blocks repeats until it
        // answers.
        if( returnToCaller ) {

            setResult(RESULT_OK, intent);

            finish();
        }
        else {
            intent.setClass(this, PurchaseActivity.class);
            purchasing = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 3);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // A failure to unregister is logged instead of ending the activity.
        try {
            unregisterReceiver(networkReceiver);
        }
        catch (Exception e) {
            Log.e(TAG, "Network change exception", e);
        }
    }
}
