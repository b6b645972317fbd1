/*
 * Lists the payment account types the merchant supports as tappable rows and, once one is picked,
 * opens the setup screen for that type. onStart rebuilds the rows every time, and
 * accountTypesByView links each row back to its type for onAccountSelected. A selection sets
 * inProgress and shows a progress dialog, then takes one of three paths. IQ_BILLING may first
 * fetch a license through loadCallback; OPERATOR without a phone number first asks to open
 * PhoneChangeActivity; every other type goes straight to startAccountSetup. onActivityResult
 * either resumes setup with the remembered selectedType or clears inProgress so another row can be
 * tapped.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import lib.payments.core.callback.RequestCallback;
import api.purchase.VirtualConsumerManager;
import api.model.Account;
import mobile.payment.sdk.model.MerchantInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.payiq.tickets.R;

public class AddConsumerAccountActivity extends AppCompatActivity {
    /**
     * Parent of the inflated rows; emptied and refilled on every onStart.
     */
    private LinearLayout container;
    /**
     * Progress dialog for the selection under way; null when none is showing, so a second one is
     * never stacked and dismissProgressDialog can reset it.
     */
    private DialogFragment dialog;
    /**
     * Taken from the "termsForRegistration" extra; when true, a successful setup restarts at
     * MainActivity instead of returning a result to the caller.
     */
    private boolean termsForRegistration = false;
    /**
     * Blocks a second selection while one is being handled; set on selection and cleared when a
     * dialog is declined or a launched screen returns without continuing.
     */
    private boolean inProgress = false;
    /**
     * Links each row view to its account type string, because all rows share one click handler
     * that only receives the view.
     */
    private HashMap<View, String> accountTypesByView = new HashMap<>();
    /**
     * Optional whitelist from the "ALLOWED_ACCOUNTS" extra; null leaves every listed type eligible
     * to be enabled.
     */
    private String[] allowedAccounts = null;
    /**
     * Created in onCreate, registered for connectivity changes in onStart and unregistered in
     * onStop, so it is active only while the screen is started.
     */
    private BroadcastReceiver networkReceiver = null;
    /**
     * True until the first onStart completes, which limits the automatic opening of a single
     * account type to once per activity instance.
     */
    private boolean firstStart = true;
    /**
     * Handed to fetchLicense when an IQ_BILLING license has to be loaded before setup can begin.
     */
    RequestCallback loadCallback = new AddConsumerAccountCallback(this);
    /**
     * Last chosen type, kept so onActivityResult can resume setup after an intermediate screen
     * such as the phone number step.
     */
    String selectedType = null;

    /**
     * Opens the setup screen with request code 1, so its result lands in onActivityResult's
     * request-1 branch. The progress dialog is dismissed right after the launch, but inProgress
     * stays set until that result arrives.
     */
    final void startAccountSetup(String accountType) {
        // 65535 marks "no match"; the hash case is confirmed with equals, so only the exact string
        // "IQ_BILLING" selects case 0 and everything else falls to the default branch.
        char typeIndex = 65535;
        switch (accountType.hashCode()) {
            case 1130870340:
                if (accountType.equals("IQ_BILLING")) {
                    typeIndex = 0;
                    break;
                }
                typeIndex = 65535;
                break;
        }
        switch (typeIndex) {
            case 0:
                startActivityForResult(new Intent(this, AddIqBillingActivity.class), 1);
                break;
            default:
                // Every other type, for example "OPERATOR", goes to the web-based flow, which
                // reads the type from the "CARD_TYPE" extra.
                Intent intent = new Intent(this, AddPaymentMethodActivity.class);
                intent.putExtra("CARD_TYPE", accountType);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 1);
                break;
        }
        dismissProgressDialog();
    }

    /**
     * Click handler for every row; a null view, or a tap while inProgress is set, is ignored. When
     * the license fetch or the phone dialog is used, the method returns without calling
     * startAccountSetup. The flow then continues from loadCallback or from the dialog buttons.
     */
    public void onAccountSelected(View v) {
        if (v != null) {
            if (!this.inProgress) {
                this.inProgress = true;
                if (this.dialog == null) {
                    this.dialog = ProgressDialog.show(getSupportFragmentManager());
                }
                // A view that is not in the map yields null, and the method ends without launching
                // anything.
                this.selectedType = this.accountTypesByView.get(v);
                if (this.selectedType != null) {
                    if (this.selectedType.equals("IQ_BILLING")) {
                        // License acceptance is stored per account type, so accepting one type
                        // does not cover another.
                        boolean acceptedLicense = PaymentManager.getInstance().getSettingsStore().hasAcceptedLicense(this.selectedType);
                        if (this.selectedType != null && !acceptedLicense) {
                            // The license file name is built from the type: "IQ_BILLING" becomes
                            // "IQ_BILLING.license.html".
                            PaymentManager.getInstance().fetchLicense(this.loadCallback, String.format("%1$s.license.html", this.selectedType), "force_skip_cache");
                            return;
                        }
                    } else if (this.selectedType.equals("OPERATOR") && PaymentManager.getInstance().getSettingsStore().getConsumer().getPhoneNumbers().isEmpty()) {
                        // Operator payments need a phone number first
                        DialogUtils.showConfirmDialog(getSupportFragmentManager(), R.string.pay_type_choice_btn_operator, R.string.phone_for_operator_payments, R.string.dlg_common_button_yes, R.string.nav_common_button_back, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE.
                                // Declining unlocks selection and removes the progress dialog.
                                // Accepting opens the phone number screen, whose result returns as
                                // request 999.
                                switch (which) {
                                    case -2:
                                        dialog.dismiss();
                                        AddConsumerAccountActivity.this.inProgress = false;
                                        AddConsumerAccountActivity.this.dismissProgressDialog();
                                        return;
                                    case -1:
                                        Intent intent = new Intent(AddConsumerAccountActivity.this, (Class<?>) PhoneChangeActivity.class);
                                        // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP.
                                        intent.addFlags(536870912);
                                        AddConsumerAccountActivity.this.startActivityForResult(intent, 999);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                        return;
                    }
                    // Reached by IQ_BILLING with an accepted license, by OPERATOR when a phone
                    // number exists, and by all other types.
                    startAccountSetup(this.selectedType);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (resultCode == -1) {
                startAccountSetup(this.selectedType);
            } else {
                this.inProgress = false;
            }
        }
        if (requestCode == 1) {
            this.inProgress = false;
            if (resultCode == -1) {
                if (this.termsForRegistration) {
                    Intent intent = new Intent(this, (Class<?>) MainActivity.class);
                    // 536903680 is FLAG_ACTIVITY_SINGLE_TOP plus FLAG_ACTIVITY_CLEAR_TASK; with
                    // FLAG_ACTIVITY_NEW_TASK, MainActivity starts as the only screen in a new task.
                    intent.addFlags(536903680);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // RESULT_OK is returned to whichever screen opened this one.
                    setResult(-1);
                }
                // Finishing happens only after a successful setup; a cancelled setup leaves the
                // list open for another choice.
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == -1) {
                startAccountSetup(this.selectedType);
            } else {
                this.inProgress = false;
            }
        }
    }

    @Override
    protected void onStart() {
        View result;
        super.onStart();
        this.container.removeAllViews();
        this.accountTypesByView.clear();
        MerchantInfo merchantInfo = PaymentManager.getInstance().getMerchantInfo();
        String[] supportedAccountTypes = merchantInfo.getAccountTypes();
        // With a virtual login, the virtual account type list replaces the regular one.
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            supportedAccountTypes = merchantInfo.getVirtualAccountTypes();
        }
        View result2 = null;
        // Holds one entry per row added, either the matching stored Account or null; only its size
        // is used, to detect a single row.
        ArrayList<Account> addedAccounts = new ArrayList<>();
        for (String accountType : supportedAccountTypes) {
            // IQ_BONUS never gets a row.
            if (!accountType.equals("IQ_BONUS")) {
                // Inflated with attachToRoot false so the row can be filled in before addView
                // places it in the container.
                View row = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.account_add_tablerow, this.container, false);
                if (row != null) {
                    ImageView logoView = (ImageView) row.findViewById(R.id.add_account_imageView);
                    TextView titleView = (TextView) row.findViewById(R.id.add_account_titleView);
                    TextView descriptionView = (TextView) row.findViewById(R.id.add_account_descriptionView);
                    if (logoView != null) {
                        logoView.setImageDrawable(ContextCompat.getDrawable(this, PaymentTypeResolver.getInstance().getLogoResource(accountType)));
                    }
                    titleView.setText(PaymentTypeResolver.getInstance().getDisplayName(accountType, this));
                    descriptionView.setText(PaymentTypeResolver.getInstance().getDescription(accountType, this));
                } else {
                    row = null;
                }
                if (row != null) {
                    // Without a whitelist the row stays allowed; otherwise the type must appear in
                    // it. For example, with allowedAccounts {"IQ_BILLING"}, an "OPERATOR" row
                    // scans to i == length and is disabled.
                    boolean allowed = true;
                    if (this.allowedAccounts != null) {
                        int length = this.allowedAccounts.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                allowed = false;
                                break;
                            } else if (accountType.equals(this.allowedAccounts[i])) {
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // Only the first stored account whose type matches is considered.
                    Account linkedAccount = null;
                    Iterator<Account> it = PaymentManager.getInstance().getSettingsStore().getAccounts().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Account account = it.next();
                        if (accountType.equals(account.getType())) {
                            linkedAccount = account;
                            break;
                        }
                    }
                    // A matching stored account with status "0" that is not usable disables the
                    // row; no match, or a usable account, leaves it as the whitelist decided.
                    if (linkedAccount != null && linkedAccount.getStatus().equals("0") && !linkedAccount.isUsable()) {
                        allowed = false;
                    }
                    // Disabled rows are still mapped and given the listener; setEnabled(false)
                    // keeps the framework from delivering their clicks.
                    this.accountTypesByView.put(row, accountType);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AddConsumerAccountActivity.this.onAccountSelected(view);
                        }
                    });
                    row.setEnabled(allowed);
                    View contentView = row.findViewById(R.id.add_account_contentView);
                    contentView.setEnabled(allowed);
                    // The background colour shows the enabled state: elevation foreground when
                    // allowed, the disabled colour otherwise.
                    contentView.setBackgroundColor(allowed ? getResources().getColor(R.color.app_elevation_foreground) : getResources().getColor(R.color.app_disabled_element));
                    this.container.addView(row);
                    addedAccounts.add(linkedAccount);
                    // The last row added is kept as the candidate for automatic opening.
                    result2 = row;
                }
            }
        }
        // On first start, open the only available account type directly
        if (this.firstStart && addedAccounts.size() == 1 && (result = result2) != null && !this.inProgress) {
            this.inProgress = true;
            if (this.dialog == null) {
                this.dialog = ProgressDialog.show(getSupportFragmentManager());
            }
            this.selectedType = this.accountTypesByView.get(result);
            if (this.selectedType != null) {
                if (this.selectedType.equals("IQ_BILLING")) {
                    boolean acceptedLicense = PaymentManager.getInstance().getSettingsStore().hasAcceptedLicense(this.selectedType);
                    if (this.selectedType != null && !acceptedLicense) {
                        PaymentManager.getInstance().fetchLicense(this.loadCallback, String.format("%1$s.license.html", this.selectedType), "force_skip_cache");
                    } else {
                        startAccountSetup(this.selectedType);
                    }
                } else if (this.selectedType.equals("OPERATOR") && PaymentManager.getInstance().getSettingsStore().getConsumer().getPhoneNumbers().isEmpty()) {
                    DialogUtils.showConfirmDialog(getSupportFragmentManager(), R.string.pay_type_choice_btn_operator, R.string.phone_for_operator_payments, R.string.dlg_common_button_yes, R.string.nav_common_button_back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same button handling as in onAccountSelected: -2 (negative) unlocks
                            // selection, -1 (positive) opens the phone screen as request 999.
                            switch (which) {
                                case -2:
                                    dialog.dismiss();
                                    AddConsumerAccountActivity.this.inProgress = false;
                                    AddConsumerAccountActivity.this.dismissProgressDialog();
                                    return;
                                case -1:
                                    Intent intent = new Intent(AddConsumerAccountActivity.this, (Class<?>) PhoneChangeActivity.class);
                                    intent.addFlags(536870912);
                                    AddConsumerAccountActivity.this.startActivityForResult(intent, 999);
                                    return;
                                default:
                                    return;
                            }
                        }
                    });
                } else {
                    startAccountSetup(this.selectedType);
                }
            }
        }
        // Cleared after the check, so returning to this screen from a setup screen does not open
        // the single type again.
        this.firstStart = false;
        // Paired with the unregister call in onStop.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are resolved through the context that
        // LocaleHelper.wrapContext returns.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Does nothing when no dialog exists and always leaves the field null, so the next selection
     * creates a new dialog.
     */
    public void dismissProgressDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firstStart = true;
        this.allowedAccounts = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");
        setContentView(R.layout.activity_add_consumer_accounts);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        this.container = (LinearLayout) findViewById(R.id.addPaymentMethodLayout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra keeps the default false.
            this.termsForRegistration = extras.getBoolean("termsForRegistration", false);
        }
        // The receiver is handed this activity; it only receives broadcasts between onStart and
        // onStop.
        this.networkReceiver = new AddConsumerAccountCloseReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; the exception is logged and
        // not rethrown, so onStop always completes.
        try {
            unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
            Log.e("AddConsumerAccountA", "Network change exception", e);
        }
    }
}
