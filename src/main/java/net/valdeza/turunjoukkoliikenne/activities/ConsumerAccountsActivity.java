/*
 * Lists the user's payment accounts so that one can be chosen, added, signed or removed, and
 * returns the choice in the SELECTED_ACCOUNT extra. onCreate narrows the allowed account types to
 * those in both the intent and the merchant info, and decides whether an IQ_BONUS account may be
 * offered. onStart and onResume rebuild the AccountsAdapter from the settings store through
 * filterAccounts, which adds or strips bonus accounts to match that decision. Removing and signing
 * go through PaymentManager with callback objects that hold this activity. A progress dialog is
 * opened before those calls, and onResult dismisses it and refreshes the stored accounts from a
 * successful reply.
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
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PaymentManager;
import api.callback.ResultCallback;
import api.model.Account;
import api.model.LoanStore;
import mobile.payment.sdk.model.MerchantInfo;
import api.model.PurchaseResult;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.adapters.AccountsAdapter;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class ConsumerAccountsActivity extends AppCompatActivity implements ResultCallback {

    private DialogFragment progressDialog;
    ImageView deleteIcon;
    Button addButton;
    AccountsAdapter accountsAdapter;
    boolean dontChangeDefault = false;
    /**
     * Whether bonus accounts are offered. It is set only when the intent's allowed types include
     * IQ_BONUS and findBonusAccount finds one that covers bonusPrice, and onStart may clear it
     * again.
     */
    private boolean hasBonusAccount = false;
    /**
     * Price the bonus balance must cover, taken from the BONUSPRICE extra; it is -1 when absent,
     * which any balance of -1 or more covers.
     */
    private double bonusPrice = -1;
    /**
     * Account types passed to the adapter and sent to AddConsumerAccountActivity as
     * ALLOWED_ACCOUNTS.
     */
    private String[] allowedAccounts = null;
    /**
     * Account returned by onBackPressed; null means the PaymentManager default account is returned
     * instead.
     */
    Account selectedAccount = null;
    CharSequence listTitle;
    CharSequence deleteTitle;
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = null;
    TextView paymentMethodTitle;
    /**
     * Map from the PAYMENT_METHODS_WITH_PRICES extra, passed unchanged to the adapter; it may be
     * null.
     */
    private HashMap paymentMethodsWithPrices = null;
    /**
     * True from startAddAccount until a result for request code 273 arrives.
     */
    boolean addingAccount = false;


    /**
     * Removes the account
     */
    static void removeAccount(ConsumerAccountsActivity activity, Account account) {
        // Compared by reference, so the field is cleared only when this exact object is the
        // selected one.
        if (account == activity.selectedAccount) {
            // Fall back to the default account in case the currently selected account is removed
            activity.selectedAccount = null;
        }
        activity.showProgress();
        PaymentManager.getInstance().removeAccount(new ConsumerAccountsPaymentCallback(activity), account, null);
    }

    /**
     * Signs the account
     */
    static void signAccount(ConsumerAccountsActivity activity, Account account) {
        activity.showProgress();
        PaymentManager.getInstance().signAccount(new ConsumerAccountsSignCallback(activity), account, null);
    }

    /**
     * Selects the account, an unsigned billing account needs to be signed first
     */
    static void selectAccount(ConsumerAccountsActivity activity, Account account) {
        // An unsigned IQ_BILLING account is not returned: the list is refreshed from the settings
        // store and a confirmation offering to sign it is shown. Any other account is returned at
        // once with RESULT_OK.
        if ("IQ_BILLING".equals(account.getType()) && !account.isSigned()) {
            ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();
            activity.accountsAdapter.setAccounts(activity.filterAccounts(accounts));
            activity.accountsAdapter.notifyDataSetChanged();

            DialogUtils.showConfirm(activity.getSupportFragmentManager(), R.string.dlg_iqbilling_sign_need_title, R.string.dlg_iqbilling_sign_need_message, new SignAccountDialogListener(activity, account));

        } else {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_ACCOUNT", account);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public boolean onResult(PurchaseResult purchaseResult) {
        dismissProgress();
        if (purchaseResult.isSuccess()) {
            // The reply's JSON is saved to the settings store first, the list is rebuilt from the
            // reply's accounts, and the highlighted row becomes whatever PaymentManager now
            // reports as the default.
            LoanStore accountsResult = purchaseResult.getData();
            JSONObject accountJson = purchaseResult.getJson();
            PaymentManager.getInstance().getSettingsStore().updateAccounts(accountJson);
            accountsAdapter.setAccounts(filterAccounts(accountsResult.getAccounts()));
            Account currentAccount = PaymentManager.getInstance().getDefaultAccount();
            accountsAdapter.setSelectedAccount(currentAccount);
            return true;
        } else {
            // Failures go to ErrorDialogHelper, and its return value becomes this method's result.
            return ErrorDialogHelper.showError(this.getSupportFragmentManager(), this, purchaseResult);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:
                Account removeMeAccount = null;
                // The context menu info carries the row position, which is mapped to the adapter's
                // account; removal waits for the confirmation dialog.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int position = info.position;
                removeMeAccount = accountsAdapter.getAccount(position);

                DialogUtils.showConfirmMessage(getSupportFragmentManager(), R.string.pay_accounts_list_dlg_remowe_message, new ConsumerAccountsRemoveListener(this, removeMeAccount));

                return true;
            // Signing starts at once with a progress dialog, with no confirmation step.
            case R.id.action_sign:
                AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int position1 = info1.position;
                Account signAccount = accountsAdapter.getAccount(position1);
                showProgress();
                PaymentManager.getInstance().signAccount(new ConsumerAccountsSignCallback(this), signAccount, null);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get the right adapter
        ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();

        Account defaultAccount = PaymentManager.getInstance().getDefaultAccount();
        // When bonus is offered, the preselected account becomes the first bonus account that
        // covers the price; if none qualifies now, bonus is switched off and the default account
        // is used.
        if (hasBonusAccount) {
            // We have a bonus account in this transaction
            defaultAccount = findBonusAccount(bonusPrice);
            if (defaultAccount == null) {
                // User has no bonus accounts for this transaction - change selected account to default.
                hasBonusAccount = false;
                defaultAccount = PaymentManager.getInstance().getDefaultAccount();
            }
        }
        selectedAccount = defaultAccount;

        // An exception anywhere in this block is logged, and accountsAdapter keeps its previous
        // value, which is null on the first start.
        try {
            int bonusCount = 0;
            for (Account a : accounts) {
                if (a.getType().equals("IQ_BONUS")) {
                    bonusCount++;
                }
            }

            try {
                // With no accounts, or a single account that is a bonus account (for example
                // [BONUS]: size 1, bonusCount 1), there is nothing to choose, so the add screen
                // opens and this activity finishes; the adapter is still built below.
                if ((accounts.size() == 0) || (accounts.size() == 1 && bonusCount == 1)) {
                    startAddAccount();
                    finish();
                }
            }catch (Exception e){
                e.getMessage();
                finish();
            }

            accountsAdapter = new AccountsAdapter(ConsumerAccountsActivity.this, filterAccounts(accounts), allowedAccounts, defaultAccount, hasBonusAccount, paymentMethodsWithPrices, new ConsumerAccountsAdapterListener(this));
        }catch (Exception ex) {
            Log.e("AccountsActivity", "Exception in filtering the list!", ex);
        } try {
            if (accountsAdapter != null) {
                RecyclerView listView = findViewById(R.id.list);
                if (listView != null) {
                    LinearLayoutManager llm = new LinearLayoutManager(ConsumerAccountsActivity.this);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    listView.setLayoutManager(llm);
                }
                listView.setAdapter(accountsAdapter);
                accountsAdapter.notifyDataSetChanged();
            }
        }catch(Exception ex){
            Log.e("AccountsActivity", "Exception when settings the adapter!", ex);
        }
    }

    /**
     * Returns the first IQ_BONUS account only if a non-null, non-bonus account is also in a list
     * of more than one, and only if its balance covers the price. Both [CARD, BONUS] and
     * [BONUS, CARD] can return the bonus account.
     */
    private Account findBonusAccount(double bonusPrice) {
        try {
            ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();
            boolean isEnabled = false;
            Account account = null;
            // Example: with [CARD, BONUS], a price of 2.5 and a bonus balance of 3, CARD sets
            // isEnabled because the list has two entries, BONUS is kept as the candidate, and 3 >=
            // 2.5 returns it; with a balance of 2 the result is null.
            for (Account a : accounts) {
                if (a == null) {
                    continue;
                }
                if ("IQ_BONUS".equals(a.getType())) {
                    if (account == null) {
                        account = a;
                    }
                    continue;
                }

                if (accounts.size() > 1) {
                    isEnabled = true;
                }
            }

            if (account != null && isEnabled) {
                if (account.getBalance() >= bonusPrice)
                    return account;
            }
        } catch (Exception ex) {
            // Any exception is logged and gives null, the same result as having no qualifying
            // account.
            Log.e("AccountsActivity", "Exception on getBonusAccount!", ex);
        }
        return null;
    }

    /**
     * Works on a copy, so the caller's list is not changed. When bonus is offered, one bonus
     * account is appended if the list has none; otherwise every IQ_BONUS account is removed, so
     * [CARD, BONUS] becomes [CARD].
     */
    final ArrayList<Account> filterAccounts(ArrayList<Account> accounts) {
        ArrayList<Account> filterAccounts = new ArrayList<Account>(accounts);
        if (hasBonusAccount) {
            // We need to add the bonus account
            boolean found = false;
            for (Account a : filterAccounts) {
                if (a.getType().equals("IQ_BONUS")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                filterAccounts.add(findBonusAccount(bonusPrice));
            }
        } else {
            // We need to remove all bonus accounts
            ArrayList<Account> delAccounts = new ArrayList<Account>();
            for (Account a : accounts) {
                if (a.getType().equals("IQ_BONUS")) {
                    delAccounts.add(a);
                }
            }
            filterAccounts.removeAll(delAccounts);
        }
        return filterAccounts;
    }

    @Override
    protected void attachBaseContext(Context base) {
        base = LocaleHelper.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        return ErrorDialogHelper.showError(this.getSupportFragmentManager(), this, purchaseResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK from a started activity, not only from the add screen, ends this screen
        // with RESULT_OK and no SELECTED_ACCOUNT extra.
        if (requestCode == 273) {
            addingAccount = false;
        }

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the selected account, or the PaymentManager default when
        // none is selected, so leaving this way still counts as a choice.
        Intent selectedIntent = new Intent();
        Account selected = selectedAccount;
        if (selectedAccount == null) {
            selected = PaymentManager.getInstance().getDefaultAccount();
        }
        selectedIntent.putExtra("SELECTED_ACCOUNT", selected);
        setResult(RESULT_OK, selectedIntent);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        paymentMethodsWithPrices = (HashMap) intent.getSerializableExtra("PAYMENT_METHODS_WITH_PRICES");
        dontChangeDefault = intent.getBooleanExtra("DONT_CHANGE_DEFAULT", false);

        String[] intentAccounts = intent.getStringArrayExtra("ALLOWED_ACCOUNTS");
        // Starts empty, so a missing MerchantInfo leaves no merchant types and an empty
        // intersection.
        String[] merchantAccounts = new String[0];
        MerchantInfo mi = PaymentManager.getInstance().getMerchantInfo();
        if (mi != null) {
            merchantAccounts = mi.getAccountTypes();
        }

        if (intentAccounts != null) {
            allowedAccounts = intentAccounts;

            // The merchant must allow the intent accounts
            // Bonus flag needs to be set (ONLY IF allowed accounts contain the IQ_BONUS!)
            hasBonusAccount = false;

            // BONUSPRICE is read only when the intent lists allowed types; otherwise bonusPrice
            // stays -1 and hasBonusAccount stays false.
            bonusPrice = intent.getDoubleExtra("BONUSPRICE", -1);

            ArrayList<String> intersectionList = new ArrayList<String>();
            // Example: intent types [IQ_BONUS, CARD] with merchant types [CARD] give
            // allowedAccounts [CARD], yet hasBonusAccount is still set, because the IQ_BONUS check
            // does not depend on the merchant.
            for (String a : intentAccounts) {

                if (a.equals("IQ_BONUS")) {
                    hasBonusAccount = true;
                }

                // Guards against getAccountTypes returning null.
                if (merchantAccounts != null) {

                    // Loop through the merchant accounts check if this account is supported by the merchant
                    for (String m : merchantAccounts) {
                        if (a.equals(m)) {
                            intersectionList.add(a);
                            break;
                        }
                    }
                }
            }

            // Allowed accounts contain only accounts which are also offered by the merchant
            allowedAccounts = intersectionList.toArray(new String[intersectionList.size()]);

        } else {
            // No allowed accounts in the intent, use the merchant accounts
            allowedAccounts = merchantAccounts;
        }
        // Bonus is kept only if a bonus account that covers the price exists right now.
        if (hasBonusAccount) {
            if (findBonusAccount(bonusPrice) == null) {
                hasBonusAccount = false;
            }
        }

        // Show a list of payment accounts (ConsumerAccountsActivity)
        setContentView(R.layout.activity_consumer_accounts);

        // Set the title of existing payment methods
        paymentMethodTitle = (TextView)findViewById(R.id.payment_method_title);

        // Set the color of the status bar
        AppHelpers.setStatusBarColor(this,R.color.statusBarColor);

        // Set the title to the account list (uneditable)
        deleteTitle = (CharSequence)getResources().getString(R.string.delete_payment_account_title);
        listTitle = (CharSequence)getResources().getString(R.string.pay_accounts_list_title);

        addButton = findViewById(R.id.btnAdd);
        addButton.setOnClickListener(new AddAccountClickListener(ConsumerAccountsActivity.this));
        deleteIcon = findViewById(R.id.accounts_delete_icon);

        // Set the icons for the basket button (delete and back)
        Drawable back = ContextCompat.getDrawable(this, R.drawable.ic_done);
        Drawable delete = ContextCompat.getDrawable(this, R.drawable.ic_delete);
        deleteIcon.setImageDrawable(delete);
        // Tagged with the drawable id of the icon set here, and DeleteToggleClickListener receives
        // both the delete and done drawables.
        deleteIcon.setTag(R.drawable.ic_delete);

        if (deleteIcon != null) {
            deleteIcon.setOnClickListener(new DeleteToggleClickListener(this, delete, back));
        }

        // SessionEndReceiver receives CONNECTIVITY_ACTION broadcasts for the whole life of the
        // activity.
        connectivityReceiver = new SessionEndReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater infalter = getMenuInflater();
        infalter.inflate(R.menu.consumer_accounts, menu);
        /**
         * Add the sign menu entry for unsigned settlement accounts
         */
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Every row gets the common menu, and only unsigned accounts also get the sign entry.
        int position = info.position;
        Account account = accountsAdapter.getAccount(position);
        if (!account.isSigned()) {
            infalter.inflate(R.menu.sign_account, menu);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes from the settings store each time the activity returns to the foreground, and
        // does nothing while onStart has not built an adapter.
        ArrayList<Account> accounts = PaymentManager.getInstance().getSettingsStore().getAccounts();
        if (accountsAdapter != null){
            accountsAdapter.setAccounts(filterAccounts(accounts));
            Account currentAccount = PaymentManager.getInstance().getDefaultAccount();
            accountsAdapter.setSelectedAccount(currentAccount);
            accountsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With no dialog open, calling this only clears the field.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * SINGLE_TOP avoids a second copy of the add screen when it is already on top, and its result
     * is matched by request code 273 in onActivityResult.
     */
    public void startAddAccount() {
        addingAccount = true;
        Intent intent = new Intent(ConsumerAccountsActivity.this, AddConsumerAccountActivity.class);
        intent.putExtra("ALLOWED_ACCOUNTS", allowedAccounts);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 273);
    }

    /**
     * Opens at most one progress dialog; because dismissProgress clears the field, the next call
     * opens a new one.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getSupportFragmentManager());
        }
    }
}
