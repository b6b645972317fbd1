/*
 * Lets the user type a coupon code, checks it locally with CouponValidator, and stores the trimmed
 * code in the settings store under "consumer_str_coupon". onCreate wires the views and listeners.
 * submitCoupon switches the screen to a loading state and passes handleResult as the store's
 * callback. handleResult then shows success or failure. After a successful submit the same button
 * acts as a back button: handleResult changes its label, and the click handler checks that label
 * before validating.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.model.PurchaseResult;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.validation.CouponValidator;
import net.payiq.tickets.R;

public class CouponCodeActivity extends AppCompatActivity {
    Button button;
    CouponValidator couponValidator;
    private EditText input;
    TextInputLayout inputLayout;
    private TextView loadingView;
    private TextView failedView;
    private ProgressBar progressBar;
    TextView successView;

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_coupon_code);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.settings_coupon_textlayout);
        this.inputLayout = textInputLayout;
        if (textInputLayout.getEditText() != null) {
            this.input = this.inputLayout.getEditText();
        }
        // The validator is given the localized error text. validate receives the whole
        // TextInputLayout, not the typed string.
        this.couponValidator = new CouponValidator(getString(R.string.invalid_coupon_code), 3);
        this.successView = findViewById(R.id.settings_coupon_success_textview);
        TextView textView = findViewById(R.id.wait_for_loading);
        this.loadingView = textView;
        textView.setVisibility(View.GONE);
        this.failedView = findViewById(R.id.settings_coupon_failed_textview);
        this.progressBar = findViewById(R.id.coupon_progress_bar);
        this.button = findViewById(R.id.coupon_code_button);
        // AllCaps upper-cases characters as they are entered, so the text that gets submitted is
        // upper case.
        this.input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Starts disabled. Within this class, only handleResult on success enables it again.
        this.button.setEnabled(false);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                String string = CouponCodeActivity.this.getResources().getString(R.string.nav_common_button_back);
                // The label is compared instead of a flag. Once handleResult has set the back
                // text, this same button closes the screen instead of submitting again.
                if (CouponCodeActivity.this.button.getText().equals(string)) {
                    CouponCodeActivity.this.onBackPressed();
                } else if (CouponCodeActivity.this.couponValidator.validate(CouponCodeActivity.this.inputLayout)) {
                    CouponCodeActivity.this.submitCoupon(CouponCodeActivity.this.input.getText().toString());
                }
            }
        });
        this.input.addTextChangedListener(new CouponTextWatcher(this));
        this.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // These only hide the keyboard and never submit the code.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    // "input_method" is the name behind Context.INPUT_METHOD_SERVICE. The action
                    // is consumed (true is returned) even when no manager is available.
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                    if (inputMethodManager == null) {
                        return true;
                    }
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so strings and
        // resources resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    public boolean handleResult(PurchaseResult purchaseResult) {
        // 8 is View.GONE and 0 is View.VISIBLE. Both outcomes first hide the progress bar and
        // loading text that submitCoupon showed.
        this.progressBar.setVisibility(8);
        this.loadingView.setVisibility(8);
        if (purchaseResult.isSuccess()) {
            this.failedView.setVisibility(8);
            this.successView.setVisibility(0);
            // With the back label set, the next click takes the onBackPressed branch instead of
            // resubmitting.
            this.button.setEnabled(true);
            this.button.setText(R.string.nav_common_button_back);
        } else {
            this.failedView.setVisibility(0);
            this.successView.setVisibility(8);
            // This branch does not re-enable the button that submitCoupon disabled. The error
            // dialog is built from the failed result.
            ErrorDialogHelper.showError(getSupportFragmentManager(), this, purchaseResult);
        }
        // Returns true on both paths.
        return true;
    }

    private void submitCoupon(String str) {
        // Only leading and trailing whitespace is removed. The validator ran on the untrimmed text
        // in the layout.
        String trim = str.trim();
        // Disabling before the request stops a second submit while one is pending.
        this.button.setEnabled(false);
        this.successView.setVisibility(View.GONE);
        this.failedView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
        // The store reports back through handleResult, passed as a method reference.
        PaymentManager.getInstance().getSettingsStore().updateConsumerValue("consumer_str_coupon", trim, this::handleResult);
    }
}
