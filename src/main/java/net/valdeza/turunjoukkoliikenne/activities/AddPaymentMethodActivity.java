/*
 * Runs the web payment session that adds a payment method of the type given in the "CARD_TYPE"
 * extra, defaulting to "CREDITCARD". onCreate sets the titles, starts the loading animation,
 * registers a result listener on the shared PaymentCache and loads a blank page. onWebViewReady
 * then starts the session. Session events arrive in onPaymentResult, which loads URLs, routes a
 * license through LoanActivity, shows errors, or finishes. On completion it returns RESULT_OK to
 * the caller.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.widget.ImageView;
import android.widget.TextView;

import api.PaymentManager;
import api.error.ErrorMapper;
import sdk.api.core.model.ConsumerFile;
import api.model.PurchaseResult;
import payment.sdk.core.state.PaymentCache;
import lib.payments.core.payment.PaymentOutcome;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ActivityDismissListener;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LoadingAnimator;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.payiq.tickets.R;

public class AddPaymentMethodActivity extends WebViewActivity {
    private LoadingAnimator progressHelper;
    /**
     * Used when the extra is missing or null.
     */
    private String cardType = "CREDITCARD";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with Back also resets the shared payment cache.
        PaymentManager.getInstance().getPaymentCache().reset();
    }

    @Override
    public void onWebViewReady() {
        PaymentCache paymentCache = PaymentManager.getInstance().getPaymentCache();
        // The session is started only after the web view can display its pages; the loading
        // animation stops at that point.
        paymentCache.getPaymentSession().start();
        this.progressHelper.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView progressImage = (ImageView) findViewById(R.id.payiqProgress);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        this.progressHelper = new LoadingAnimator(getApplicationContext(), progressImage);
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String cardType = extras.getString("CARD_TYPE");
            if (cardType != null) {
                this.cardType = cardType;
            }
        }
        if (titleTextView != null) {
            // 4 is View.INVISIBLE: the toolbar title keeps its space but is hidden, though its
            // text is still set below.
            titleTextView.setVisibility(4);
        }
        if (this.cardType != null) {
            TextView cardHoldernameTextView = findViewById(R.id.add_payment_title);
            String title = getString(R.string.pay_accounts_adding_title);
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
            // The heading shows the adding title on one line and the type's display name on the
            // next.
            cardHoldernameTextView.setText(title + "\n" + PaymentTypeResolver.getInstance().getDisplayName(this.cardType, this));
        }
        this.progressHelper.start();
        PaymentCache paymentCache = PaymentManager.getInstance().getPaymentCache();
        // The listener is registered under the card type and forwards each result, together with
        // this cache, to onPaymentResult.
        paymentCache.setResultListener(this.cardType, (resultCode, outcome) -> onPaymentResult(paymentCache, resultCode, outcome));
        // An empty first page: once the web view has loaded it, onWebViewReady starts the session.
        loadUrl("about:blank");
    }

    /**
     * Dispatch on resultCode. For -1 (final outcome), state 1 does nothing; any other state resets
     * the cache and picks a dialog by error code. 1 finishes, 2 handles a license, 4 loads the
     * outcome's URL, and 4369 returns RESULT_OK and finishes. 0 and unknown codes are ignored.
     */
    public void onPaymentResult(PaymentCache cache, int resultCode, PaymentOutcome outcome) {
        boolean proceed = true;
        switch (resultCode) {
            case -1:
                this.progressHelper.stop();
                PurchaseResult purchase = outcome.getPurchaseResult();
                if (outcome.getState() != 1) {
                    cache.reset();
                    if (purchase != null) {
                        purchase.getMessage();
                        this.progressHelper.stop();
                        // Most dialogs close the activity on dismiss via ActivityDismissListener;
                        // code 6 finishes without a dialog, and unlisted codes go to
                        // ErrorDialogHelper.
                        switch (purchase.getErrorCode()) {
                            case 1:
                                DialogUtils dialog = DialogUtils.showMessage(getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message);
                                dialog.setOnDismissListener(new ActivityDismissListener(this));
                                return;
                            default:
                                ErrorDialogHelper.show(getSupportFragmentManager(), this, purchase);
                                this.progressHelper.stop();
                                return;
                            case 6:
                                finish();
                                return;
                            case 10:
                                DialogUtils pinDialog = DialogUtils.showMessage(getSupportFragmentManager(), 0, R.string.dlg_pin_invalid_message);
                                pinDialog.setOnDismissListener(new ActivityDismissListener(this));
                                return;
                            case 18:
                                DialogUtils emailDialog = DialogUtils.showMessage(getSupportFragmentManager(), R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message);
                                emailDialog.setOnDismissListener(new ActivityDismissListener(this));
                                return;
                            case 27:
                                ErrorMapper.map(purchase);
                                // Code 27 prefers the mapped message, then the raw purchase
                                // message; if both are null or empty, nothing is shown and the
                                // screen stays open.
                                if (ErrorMapper.map(purchase).getMessage() != null && !ErrorMapper.map(purchase).getMessage().isEmpty()) {
                                    DialogUtils errorDialog = DialogUtils.showText(getSupportFragmentManager(), null, ErrorMapper.map(purchase).getMessage());
                                    errorDialog.setOnDismissListener(new ActivityDismissListener(this));
                                    return;
                                } else if (purchase.getMessage() == null || "".equals(purchase.getMessage())) {
                                    return;
                                } else {
                                    DialogUtils messageDialog = DialogUtils.showText(getSupportFragmentManager(), null, purchase.getMessage());
                                    messageDialog.setOnDismissListener(new ActivityDismissListener(this));
                                    return;
                                }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 0:
            default:
                return;
            case 1:
                finish();
                return;
            case 2:
                // A license file must be accepted before the payment continues
                ConsumerFile licenseFile = outcome.getConsumerFile();
                byte[] data;
                // LoanActivity opens only when the file has non-empty data; otherwise the session
                // proceeds at once.
                if (licenseFile != null && (data = licenseFile.getData()) != null && data.length > 0) {
                    Intent intent = new Intent(this, (Class<?>) LoanActivity.class);
                    intent.putExtra("ConsumerFile", licenseFile);
                    // The key embeds the type, for example "_OPERATOR_license".
                    intent.putExtra("LicenseKey", String.format("_%s_license", this.cardType));
                    // The license screen's answer returns as request 4761.
                    startActivityForResult(intent, 4761);
                    proceed = false;
                }
                if (proceed) {
                    outcome.proceed();
                }
                return;
            case 4:
                outcome.getUrl();
                loadUrl(outcome.getUrl());
                return;
            case 4369:
                // -1 is RESULT_OK, which AddConsumerAccountActivity's request-1 branch treats as a
                // successful setup.
                setResult(-1);
                finish();
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An accepted license (RESULT_OK) lets the session proceed; any other result closes this
        // screen.
        if (requestCode == 4761) {
            if (resultCode == -1) {
                PaymentCache paymentCache = PaymentManager.getInstance().getPaymentCache();
                paymentCache.getPaymentSession().proceed();
                return;
            }
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
