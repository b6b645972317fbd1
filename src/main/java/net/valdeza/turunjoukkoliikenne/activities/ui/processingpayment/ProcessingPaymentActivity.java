/*
 * Runs one ticket purchase on screen, starting from the Account and ProductSelection in the intent
 * extras. It builds a PaymentViewModel through PaymentViewModelFactory and follows the model's
 * result, error, purchase, state and message data with observer classes that call back into this
 * activity. Numeric states drive the display through updateProgress: 1 and 2 mean processing, 3
 * success, 4 failure and 5 a bad connection. finishPurchase ends the flow once, setting the
 * activity result and animating checkMark before TransitionListener takes over. paymentStarted,
 * paymentStatusAccept, isCheckingSign and the view model state survive recreation through the
 * saved instance bundle.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.Account;
import api.model.ProductSelection;
import api.model.PurchaseResult;
import api.product.ProductItem;
import lib.payments.core.payment.PaymentOutcome;
import app.util.LocationFinder;

import common.map.marker.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.NetworkUtils;

public class ProcessingPaymentActivity extends AppCompatActivity
{

    private LinearLayout progressLayout;
    private TextView progressText;
    TextView checkMark;
    private LinearLayout webContainer;
    private WebPaymentFragment webPaymentFragment;
    private PaymentTimeoutFragment timeoutFragment;
    private Account selectedAccount;
    /**
     * Holds a single ProductItem built from the selection. It stays null without a
     * SELECTED_PRODUCTS extra, which keeps onStart from starting a payment.
     */
    private List products;
    private String productId;
    private String productCode;
    boolean isCheckingSign;
    /**
     * Set by startPaymentIfNeeded and by any updateProgress call with a state of 0 or more, and
     * cleared by finishPurchase. It decides how back presses are handled and whether onStart
     * starts a payment.
     */
    private boolean paymentStarted;
    boolean resumed;
    private String returnUrl;
    PurchaseResult purchaseResult;
    /**
     * Only read from the saved bundle here. While it is false, a back press before the payment
     * starts reports a failure result.
     */
    private boolean paymentStatusAccept;
    /**
     * State number restored from the bundle, used only in onCreate to decide whether the payment
     * had already started.
     */
    private int state;
    /**
     * Guards finishPurchase so the result and the animation happen only once per activity
     * instance.
     */
    private boolean completed;
    private Animation slideAnimation;
    private Animation fadeAnimation;
    ProgressBar progressBar;
    PaymentViewModel viewModel;

    public ProcessingPaymentActivity()
    {
        selectedAccount = null;
        products = null;
        productId = null;
        productCode = null;
        isCheckingSign = false;
        paymentStarted = false;
        resumed = false;
        returnUrl = "";
        purchaseResult = null;
        paymentStatusAccept = false;
        state = 0;
        completed = false;
    }

    /**
     * Shows the payment page for URL s1 and remembers s as the return URL if none is stored yet.
     * For PH_MOBILEPAY or PIVO accounts, a URL not starting with "http" is opened as a VIEW intent
     * in another app, and a PaymentTimeoutFragment titled for that method is put in the web
     * container. When no app can take the intent, an accept dialog offers an app store search
     * through MarketRedirectListener.
     */
    static void startPayment(ProcessingPaymentActivity processingpaymentactivity, String s, String s1)
    {
        if(processingpaymentactivity.returnUrl == null || processingpaymentactivity.returnUrl.isEmpty())
            processingpaymentactivity.returnUrl = s;
        if(("PH_MOBILEPAY".equals(processingpaymentactivity.selectedAccount.getPaymentMethod()) || "PIVO".equals(processingpaymentactivity.selectedAccount.getPaymentMethod())) && !s1.startsWith("http") && !s1.startsWith("https"))
        {
            Uri uri = Uri.parse(s1);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // A count above zero means at least one activity with the default category matched the
            // VIEW intent for this URI.
            if(processingpaymentactivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
            {
                processingpaymentactivity.startActivity(intent);
                processingpaymentactivity.webContainer.removeAllViews();
                String title = processingpaymentactivity.getString(net.payiq.tickets.R.string.waiting_for_mobilepay_app);
                if("PIVO".equals(processingpaymentactivity.selectedAccount.getPaymentMethod()))
                    title = processingpaymentactivity.getString(net.payiq.tickets.R.string.waiting_for_pivo);
                processingpaymentactivity.timeoutFragment = new PaymentTimeoutFragment(title);
                processingpaymentactivity.progressLayout.setVisibility(View.GONE);
                FragmentTransaction transaction = processingpaymentactivity.getSupportFragmentManager().beginTransaction();
                transaction.add(net.payiq.tickets.R.id.webContainer, processingpaymentactivity.timeoutFragment);
                transaction.commit();
                Bundle extras = processingpaymentactivity.getIntent().getExtras();
                processingpaymentactivity.timeoutFragment.setArguments(extras);
                processingpaymentactivity.webContainer.setVisibility(View.VISIBLE);
                processingpaymentactivity.progressLayout.setVisibility(View.GONE);
                processingpaymentactivity.timeoutFragment.setCancelListener(new TimeoutCancelListener(processingpaymentactivity));
            } else
            {
                int i = net.payiq.tickets.R.string.danske_bank_mobilepay_not_installed_install_now;
                String marketUrl;
                // The PIVO method gets its own message and search; the other method reaching this
                // point uses the default message and search.
                if("PIVO".equals(processingpaymentactivity.selectedAccount.getPaymentMethod()))
                {
                    marketUrl = "http://play.google.com/store/search?q=pivo&c=apps";
                    i = net.payiq.tickets.R.string.pivo_not_installed_install_now;
                } else
                {
                    marketUrl = "http://play.google.com/store/search?q=mobilepay&c=apps";
                }
                DialogUtils.showAcceptDialog(processingpaymentactivity.getSupportFragmentManager(), net.payiq.tickets.R.string.pay_operator_add_dlg_accept_title, i, new MarketRedirectListener(processingpaymentactivity, marketUrl));
            }
        }
        // Reached on every call, after either branch above. The container is cleared, and a new
        // WebPaymentFragment receives the intent extras and the URL.
        processingpaymentactivity.webContainer.removeAllViews();
        processingpaymentactivity.webPaymentFragment = new WebPaymentFragment();
        processingpaymentactivity.progressLayout.setVisibility(View.GONE);
        FragmentTransaction transaction = processingpaymentactivity.getSupportFragmentManager().beginTransaction();
        transaction.add(net.payiq.tickets.R.id.webContainer, processingpaymentactivity.webPaymentFragment);
        transaction.commit();
        Bundle extras = processingpaymentactivity.getIntent().getExtras();
        processingpaymentactivity.webPaymentFragment.setArguments(extras);
        processingpaymentactivity.webContainer.setVisibility(View.VISIBLE);
        processingpaymentactivity.progressLayout.setVisibility(View.GONE);
        // If the fragment's view is not created yet, WebPaymentFragment keeps the URL as pending
        // and loads it from onCreateView.
        processingpaymentactivity.webPaymentFragment.loadUrl(s1);
    }

    /**
     * Before the payment starts, back finishes the activity. Unless paymentStatusAccept is set, it
     * first sets a -666 failure result with the current purchaseResult and the generic failure
     * text. Once the payment has started, back only opens the cancel confirmation, and only when
     * the view model state is 2 and the web container is visible (0 is View.VISIBLE). In every
     * other started case the press is not passed on.
     */
    @Override
    public void onBackPressed()
    {
        if(!paymentStarted)
        {
            Object obj;
            PurchaseResult purchaseresult;
            if(!paymentStatusAccept)
            {
                showProgress();
                purchaseresult = purchaseResult;
                obj = getString(net.payiq.tickets.R.string.details_dlg_buy_failed_message);
                Intent intent = new Intent();
                intent.putExtra("PURCHASE_RESPONSE", purchaseresult);
                intent.putExtra("PURCHASE_MESSAGE", ((String) (obj)));
                // -666 is the same failure code that finishPurchase uses, so the caller sees one
                // code for both exits.
                setResult(-666, intent);
            }
            super.onBackPressed();
        } else
        if(viewModel != null && ((Integer)viewModel.getState().getValue()).intValue() == 2 && webContainer.getVisibility() == 0)
        {
            viewModel.showCancelConfirmation(getString(net.payiq.tickets.R.string.cancel_purchase_message));
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        android.util.Log.e("ProcessingPayment", "onCreate");
        // Runs before setContentView, so webContainer and progressLayout are still null and
        // handleIntent changes no views here.
        handleIntent(getIntent());
        if(bundle != null)
        {
            paymentStarted = bundle.getBoolean("mPaymentStarted", false);
            paymentStatusAccept = bundle.getBoolean("mPaymentStatusAccept", false);
            isCheckingSign = bundle.getBoolean("isCheckingSign", false);
            state = bundle.getInt("mState", 0);
        } else
        {
            isCheckingSign = false;
        }
        setContentView(net.payiq.tickets.R.layout.activity_processing_payment);
        android.support.v4.media.session.AppHelpers.setStatusBarColor(this, net.payiq.tickets.R.color.statusBarColor);
        ErrorDialogHelper.loadBackgroundImage(this, (ImageView)findViewById(net.payiq.tickets.R.id.processingPaymentBackgroundImage), "background_main", NetworkPolicy.OFFLINE);
        selectedAccount = (Account)getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        ProductSelection productselection = (ProductSelection)getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        // Without a selection, products, productId and productCode stay null and onStart never
        // starts the payment.
        if(productselection != null)
        {
            productId = productselection.getProductId();
            products = new ArrayList();
            productCode = productselection.getProductCode();
            int i = productselection.getProducts().size();
            products.add(new ProductItem(productselection, i));
        }
        progressLayout = (LinearLayout)findViewById(net.payiq.tickets.R.id.progressLayout);
        progressText = (TextView)findViewById(net.payiq.tickets.R.id.progressText);
        checkMark = (TextView)findViewById(net.payiq.tickets.R.id.checkMark);
        webContainer = (LinearLayout)findViewById(net.payiq.tickets.R.id.webContainer);
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), net.payiq.tickets.R.anim.move);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), net.payiq.tickets.R.anim.fade);
        progressBar = (ProgressBar)findViewById(net.payiq.tickets.R.id.paymentProgressBar);
        String s = getString(net.payiq.tickets.R.string.mobilepay_call_uri);
        PaymentViewModelFactory factory = new PaymentViewModelFactory(selectedAccount, productselection, s);
        // The provider ties the view model to this activity's ViewModelStore. The model therefore
        // outlives a configuration change and may already hold a state and a purchase outcome,
        // which the code below reads.
        viewModel = (PaymentViewModel)(new ViewModelProvider(getViewModelStore(), factory)).get(net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.PaymentViewModel.class);
        viewModel.getResultData().observe(this, new ResultObserver(this));
        viewModel.getErrorData().observe(this, new ErrorObserver(this));
        viewModel.getPurchaseData().observe(this, new PurchaseObserver(this));
        viewModel.getState().observe(this, new StateObserver(this));
        viewModel.getMessageData().observe(this, new MessageObserver(this));
        try
        {
            if(viewModel.getState().getValue() != null)
                updateProgress(((Integer)viewModel.getState().getValue()).intValue(), null);
            // The payment counts as started when either the view model state or the restored state
            // is 1 or more. For example, a restored state of 2 makes paymentStarted true, so
            // onStart will not start a second payment.
            if(viewModel.getState().getValue() != null && ((Integer)viewModel.getState().getValue()).intValue() >= 1 || state >= 1)
                paymentStarted = true;
            else
                paymentStarted = false;
            PaymentOutcome outcome = (PaymentOutcome)viewModel.getPurchaseData().getValue();
            // An outcome posted before recreation is finished at once, after being mapped to a
            // message through ErrorMapper and errorMessage.
            if(outcome != null)
            {
                PurchaseResult purchaseresult = purchaseResult = outcome.result;
                boolean flag = outcome.success;
                ErrorDetails errordetails = ErrorMapper.map(purchaseresult);
                String message = errorMessage(errordetails);
                finishPurchase(flag, purchaseResult, message);
            }
        }
        catch(Exception exception)
        {
            // Any exception in this block is only logged, and the activity stays open.
            ErrorLogger.logException(" ", exception, "ProcessingPayment");
        }
    }

    /**
     * Shows state i. The message s is not forwarded, so updateProgress gets null.
     */
    static void showState(ProcessingPaymentActivity processingpaymentactivity, int i, String s)
    {
        processingpaymentactivity.updateProgress(i, null);
    }

    /**
     * Removing the container's views also takes the web or timeout fragment's view off the screen
     * before the progress layout appears.
     */
    final void showProgress()
    {
        webContainer.removeAllViews();
        webContainer.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the ErrorDetails and turns it into user text by its code. Codes -1 and 8194 prefer the
     * server message and fall back to the no-network text, and 1 always gives the no-network text.
     * Code 15 also forces PaymentManager to reload while skipping its cache, 27 returns the server
     * message as it is, and unlisted codes give the generic failure text. Code 14, for example,
     * yields the no-money message.
     */
    final String errorMessage(ErrorDetails errordetails)
    {
        String s;
        Log.e("ProcessingPayment", ErrorLogger.messageBuilder("error:").append(errordetails.getMessage()).append(" error code: ").append(errordetails.getCode()).toString());
        int i;
        switch(errordetails.getCode())
        {
        case -1:
        case 8194:
            if(errordetails.getMessage() != null && !errordetails.getMessage().isEmpty())
                return errordetails.getMessage();
            return getString(net.payiq.tickets.R.string.startup_no_network_no_user_msg);

        case 1:
            return getString(net.payiq.tickets.R.string.startup_no_network_no_user_msg);

        case 14:
            i = net.payiq.tickets.R.string.details_dlg_buy_no_money_message;
            break;

        case 15:
            s = getString(net.payiq.tickets.R.string.details_dlg_invalid_product_message);
            PaymentManager.getInstance().reload(null, "force_skip_cache");
            return s;

        case 19:
            i = net.payiq.tickets.R.string.details_dlg_buy_merchant_mismatch_message;
            break;

        case 20:
            i = net.payiq.tickets.R.string.details_dlg_buy_account_no_reservation_message;
            break;

        case 23:
            i = net.payiq.tickets.R.string.error_in_payment_method;
            break;

        case 27:
            return errordetails.getMessage();

        case 30:
            i = net.payiq.tickets.R.string.dlg_bad_connection_title;
            break;

        default:
            i = net.payiq.tickets.R.string.details_dlg_buy_failed_message;
            break;
        }
        return getString(i);
    }

    /**
     * Reacts only to VIEW intents. A data string containing both "SessionToken" and "PH_MOBILEPAY"
     * switches the screen from web content to the progress layout, provided the views exist. Other
     * data, and any exception, leave the screen unchanged.
     */
    private void handleIntent(Intent intent)
    {
        if(intent == null)
            return;
        try
        {
            android.util.Log.e("ProcessingPayment", "handleIntent");
            String s = intent.getAction();
            String s1 = (new StringBuilder("intent: ")).append(intent).append(" action: ").append(s).toString();
            if(s == null || !s.equals("android.intent.action.VIEW"))
                return;
            String s2 = intent.getDataString();
            if(s2 != null && s2.contains("SessionToken") && s2.contains("PH_MOBILEPAY") && webContainer != null && progressLayout != null)
            {
                webContainer.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        catch(Exception exception)
        {
            Log.e("ProcessingPayment", "Exception handling intent!", exception);
        }
    }

    /**
     * The first call updates the display, sets the activity result on an intent with action
     * WebShopFragment.ACTION_ON_PURCHASE_COMPLETED, and starts a combined slide and fade on
     * checkMark. Its TransitionListener receives the intent and a delay, and later calls only
     * clear paymentStarted. Success gives state 3, result -1 and a delay of 1000. Failure logs a
     * payment_error analytics event, shows state 4 with message s, attaches the purchase result
     * and message, and uses -666 and 4000.
     */
    final void finishPurchase(boolean flag, PurchaseResult purchaseresult, String s)
    {
        int i = 1000;
        paymentStarted = false;
        if(!completed)
        {
            completed = true;
            Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
            int resultCode;
            if(flag)
            {
                updateProgress(3, null);
                intent.putExtra("WebShopFragment.PURCHASE_PRODUCT_ID", productCode);
                intent.putExtra("WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID");
                resultCode = -1;
            } else
            {
                PaymentManager.getInstance().getAnalytics().logEvent("payment_error", s);
                i = 4000;
                updateProgress(4, s);
                intent.putExtra("PURCHASE_RESPONSE", purchaseresult);
                intent.putExtra("PURCHASE_MESSAGE", s);
                resultCode = -666;
            }
            intent.putExtra("PurchaseResultState", resultCode);
            setResult(resultCode, intent);
            AnimationSet animationset = new AnimationSet(true);
            animationset.addAnimation(slideAnimation);
            animationset.addAnimation(fadeAnimation);
            animationset.setAnimationListener(new TransitionListener(this, intent, i));
            checkMark.startAnimation(animationset);
        }
    }

    /**
     * Any state of 0 or more marks the payment as started. States 1 and 2 show the processing text
     * and the progress bar (0 is View.VISIBLE). State 3 shows a success text with the check glyph,
     * 4 a failure text with a red X glyph, and 5 the bad-connection text; 3 to 5 also switch to
     * the progress layout. Any other value, such as 0, keeps the generic failure text. A non-empty
     * s is joined to the text with a newline separator.
     */
    final void updateProgress(int i, String s)
    {
        String s1 = getString(net.payiq.tickets.R.string.details_dlg_buy_failed_message);
        if(i >= 0)
            paymentStarted = true;
        if(i == 1 || i == 2)
        {
            s1 = getString(net.payiq.tickets.R.string.processing_payment_text);
            progressBar.setVisibility(0);
        } else
        {
            switch(i)
            {
            case 3:
                showProgress();
                s1 = getString(net.payiq.tickets.R.string.payment_successful_text);
                i = net.payiq.tickets.R.string.Check_mark;
                checkMark.setText(getString(i));
                break;

            case 4:
                showProgress();
                s1 = getString(net.payiq.tickets.R.string.details_dlg_buy_failed_message);
                i = net.payiq.tickets.R.string.X_mark;
                checkMark.setTextColor(ContextCompat.getColor(this, net.payiq.tickets.R.color.red));
                checkMark.setText(getString(i));
                break;

            case 5:
                showProgress();
                s1 = getString(net.payiq.tickets.R.string.dlg_bad_connection_title);
                break;
            }
        }
        if(s != null && !s.isEmpty())
            s1 = ErrorLogger.join(s1, "\n", s);
        progressText.setText(s1);
    }

    /**
     * Synchronized, and it sets paymentStarted first, so a second call finds the flag set and does
     * nothing. An OPERATOR account without a network connection fails at once: state 1 is shown,
     * then finishPurchase reports the operator network message. Other accounts subscribe to the
     * view model's paymentStarted data for this activity's lifecycle.
     */
    private synchronized void startPaymentIfNeeded()
    {
        if(!paymentStarted)
        {
            paymentStarted = true;
            if("OPERATOR".equals(selectedAccount.getPaymentMethod()) && !NetworkUtils.getInstance().isConnected())
            {
                updateProgress(1, null);
                finishPurchase(false, null, getString(net.payiq.tickets.R.string.dlg_operator_bad_network_message));
            } else
            {
                viewModel.getPaymentStarted().observe(this, started -> {
                    String s = "payment started " + (Boolean)started;
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        android.util.Log.e("ProcessingPayment", "onDestroy");
        resumed = false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        android.util.Log.e("ProcessingPayment", "onNewIntent");
        // A VIEW intent delivered to this existing instance reaches handleIntent with the views in
        // place, so the progress switch can apply.
        handleIntent(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        android.util.Log.e("ProcessingPayment", "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        android.util.Log.e("ProcessingPayment", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mPaymentStarted", paymentStarted);
        bundle.putBoolean("mPaymentStatusAccept", paymentStatusAccept);
        bundle.putBoolean("isCheckingSign", isCheckingSign);
        try
        {
            // If the state value is null, unboxing throws NullPointerException, which is caught
            // and logged. mState is then absent and restores as 0.
            if(viewModel != null)
                bundle.putInt("mState", ((Integer)viewModel.getState().getValue()).intValue());
        }
        catch(Exception exception)
        {
            ErrorLogger.logException(" ", exception, "ProcessingPayment");
        }
    }

    /**
     * Starts the payment only when it has not started and the account, products and product id are
     * present, then activates the view model, which onStop deactivates. At state 2 it asks the
     * view model to check the sign status and returns before any outcome handling. Otherwise a
     * posted outcome is finished here, and the completed flag keeps this from repeating onCreate's
     * finish.
     */
    @Override
    protected synchronized void onStart()
    {
        super.onStart();
        android.util.Log.e("ProcessingPayment", "onStart");
        resumed = true;
        LocationFinder.getInstance().resume();
        if(!paymentStarted && products != null && selectedAccount != null && productId != null)
            startPaymentIfNeeded();
        if(viewModel != null)
        {
            viewModel.setActive(true);
            try
            {
                // A null state value throws on unboxing; the exception is logged and the outcome
                // check below still runs.
                if(((Integer)viewModel.getState().getValue()).intValue() == 2)
                {
                    viewModel.checkSignStatus();
                    return;
                }
            }
            catch(Exception exception)
            {
                android.util.Log.e("ProcessingPayment", (new StringBuilder(" ")).append(exception).toString());
            }
            PaymentOutcome outcome = (PaymentOutcome)viewModel.getPurchaseData().getValue();
            if(outcome != null)
            {
                try
                {
                    PurchaseResult purchaseresult = purchaseResult = outcome.result;
                    boolean flag = outcome.success;
                    ErrorDetails errordetails = ErrorMapper.map(purchaseresult);
                    String s = errorMessage(errordetails);
                    finishPurchase(flag, purchaseResult, s);
                }
                catch(Exception exception)
                {
                    android.util.Log.e("ProcessingPayment", " ", exception);
                }
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        android.util.Log.e("ProcessingPayment", "onStop");
        if(viewModel != null)
            viewModel.setActive(false);
    }
}
