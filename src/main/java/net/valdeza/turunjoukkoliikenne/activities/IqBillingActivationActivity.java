/*
 * Opens the billing activation page in the inherited web view. Once the superclass reports the web
 * view ready, it asks PaymentManager to query billing activation for the "queryCode" extra, and
 * IqBillingActivationCallback receives the outcome. activationStarted stops onStart from reloading
 * the page after the query has begun.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;

import api.PaymentManager;
import api.purchase.ErrorCallback;

import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class IqBillingActivationActivity extends WebViewActivity {
    private String queryCode;
    private String targetUrl;
    boolean purchaseMode;
    /** Set once the user has closed the "billing account accepted" message. */
    boolean accepted = false;
    private boolean activationStarted = false;
    /**
     * Created at field initialisation and bound to this activity. Every query reuses it.
     */
    private ErrorCallback callback = new IqBillingActivationCallback(this);

    @Override // net.valdeza.turunjoukkoliikenne.activities.WebViewActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        // All three values come from the launching intent, whose extras are read without a null
        // check.
        this.queryCode = getIntent().getExtras().getString("queryCode");
        this.targetUrl = getIntent().getExtras().getString("url");
        this.purchaseMode = getIntent().getExtras().getBoolean("purchaseMode", false);
    }

    @Override // net.valdeza.turunjoukkoliikenne.activities.WebViewActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
        // Once onWebViewReady has run, later starts keep the current page instead of loading
        // targetUrl again.
        if (this.activationStarted) {
            return;
        }
        loadUrl(this.targetUrl);
    }

    @Override // net.valdeza.turunjoukkoliikenne.activities.WebViewActivity
    public void onWebViewReady() {
        this.activationStarted = true;
        // The query gets the stored code, with null as its third argument.
        PaymentManager.getInstance().queryBillingActivation(this.callback, this.queryCode, null);
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }
}
