/*
 * Form that collects billing details for the IQ_BILLING account: name, address, postal code, city,
 * country and, when none is stored yet, an SSN. onCreate fills the fields from the stored
 * consumer, hides the SSN field if one exists, and picks a default country. onNextClick validates
 * the fields, gathers them into a map of "consumer_str_*" keys and submits it via
 * submitBillingInfo with an AddIqBillingCallback, showing a progress dialog meanwhile.
 * dismissDialog closes that dialog from outside the instance, and a request-1 result ends the
 * form.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import lib.payments.core.cache.ShopInfoCache;
import lib.payments.core.model.Country;
import lib.payments.core.model.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.adapters.CountryAdapter;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.SsnValidator;
import net.payiq.tickets.R;

public class AddIqBillingActivity extends AppCompatActivity {
    /**
     * Starts true and becomes false when a stored SSN exists; decides whether the SSN is validated
     * and submitted.
     */
    private boolean ssnRequired = true;
    private RequiredFieldValidator requiredFieldvalidator = null;
    /**
     * Created only when an SSN is required and read only under that same condition.
     */
    private SsnValidator ssnValidator = null;
    private Spinner countrySpinner = null;
    private TextInputLayout firstNameLayout = null;
    private TextInputLayout lastNameLayout = null;
    private TextInputLayout addressLayout = null;
    private TextInputLayout postNumberLayout = null;
    private TextInputLayout cityLayout = null;
    private TextInputLayout ssnLayout = null;
    /**
     * Progress dialog shown after a submit; null when none is showing.
     */
    private DialogFragment dialog = null;
    private TextView ssnLayoutTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iq_billing);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        this.countrySpinner = (Spinner) findViewById(R.id.spinCountry);
        this.firstNameLayout = (TextInputLayout) findViewById(R.id.edFirstName);
        this.lastNameLayout = (TextInputLayout) findViewById(R.id.edLastName);
        this.addressLayout = (TextInputLayout) findViewById(R.id.edAddress);
        this.postNumberLayout = (TextInputLayout) findViewById(R.id.edPostNumber);
        this.cityLayout = (TextInputLayout) findViewById(R.id.edCity);
        this.ssnLayout = (TextInputLayout) findViewById(R.id.edSsn);
        this.ssnLayoutTitle = (TextView) findViewById(R.id.ssnTitle);
        this.requiredFieldvalidator = new RequiredFieldValidator(getString(R.string.text_validator_field_empty));
        // The key listener on the SSN input is given this activity.
        this.ssnLayout.getEditText().setOnKeyListener(new SsnKeyListener(this));
        ArrayList<Country> countries = null;
        // Shop info is read while holding the PaymentManager instance's lock; countries stays null
        // when no shop info is cached.
        synchronized (PaymentManager.getInstance()) {
            ShopInfo shopInfo = ShopInfoCache.getShopInfo();
            if (shopInfo != null) {
                countries = shopInfo.getCountries();
            }
        }
        CountryAdapter countryAdapter = new CountryAdapter(this, countries, R.layout.list_item_spinner);
        this.countrySpinner.setAdapter(countryAdapter);
        String firstName = PaymentManager.getInstance().getSettingsStore().getConsumer().getFirstName();
        String lastName = PaymentManager.getInstance().getSettingsStore().getConsumer().getLastName();
        String address = PaymentManager.getInstance().getSettingsStore().getConsumer().getAddress();
        String postNumber = PaymentManager.getInstance().getSettingsStore().getConsumer().getPostNumber();
        String city = PaymentManager.getInstance().getSettingsStore().getConsumer().getCity();
        String ssn = PaymentManager.getInstance().getSettingsStore().getConsumer().getSsn();
        String countryCode = PaymentManager.getInstance().getSettingsStore().getConsumer().getCountryCode();
        // A stored SSN is not asked again
        if (!ssn.isEmpty()) {
            this.ssnRequired = false;
            this.ssnLayoutTitle.setVisibility(View.GONE);
            this.ssnLayout.setVisibility(View.GONE);
        } else {
            this.ssnValidator = new SsnValidator(getString(R.string.text_validator_invalid_ssn));
        }
        this.firstNameLayout.getEditText().setText(firstName);
        this.lastNameLayout.getEditText().setText(lastName);
        this.addressLayout.getEditText().setText(address);
        this.postNumberLayout.getEditText().setText(postNumber);
        this.cityLayout.getEditText().setText(city);
        this.ssnLayout.getEditText().setText(ssn);
        // Default country order: the stored code, then the entry matching the device locale string
        // (such as "fi_FI"), then "FIN", then the first entry. The early return skips setSelection
        // with a negative position.
        int spinnerPosition = countryAdapter.findPosition(countryCode);
        if (spinnerPosition < 0) {
            String sysLocale = getResources().getConfiguration().locale.toString();
            if ((spinnerPosition = countryAdapter.findPositionForLocale(sysLocale)) < 0 && (spinnerPosition = countryAdapter.findPosition("FIN")) < 0) {
                this.countrySpinner.setSelection(0);
                return;
            }
        }
        this.countrySpinner.setSelection(spinnerPosition);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Takes the activity as a parameter so code outside the instance can close its progress
     * dialog; it also resets the field so the next submit shows a fresh dialog.
     */
    static void dismissDialog(AddIqBillingActivity activity) {
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.dialog = null;
    }

    public void onNextClick(View v) {
        String code = this.countrySpinner.getSelectedItem() != null ? ((Country) this.countrySpinner.getSelectedItem()).getCode() : null;
        // The non-short-circuit & runs every validator, so each empty field shows its own error at
        // once instead of only the first one.
        if (this.requiredFieldvalidator.validate(this.firstNameLayout) & this.requiredFieldvalidator.validate(this.lastNameLayout) & this.requiredFieldvalidator.validate(this.addressLayout) & this.requiredFieldvalidator.validate(this.postNumberLayout) & this.requiredFieldvalidator.validate(this.cityLayout)) {
            if (this.ssnRequired) {
                // For "FIN" the SSN must pass the format check; for any other country, or no
                // selection, it only has to be non-empty.
                if (!"FIN".equals(code)) {
                    if (!this.requiredFieldvalidator.validate(this.ssnLayout)) {
                        return;
                    }
                } else if (!this.ssnValidator.validate(this.ssnLayout)) {
                    return;
                }
            }
            HashMap<String, String> consumerInfo = new HashMap<>();
            consumerInfo.put("consumer_str_firstname", this.firstNameLayout.getEditText().getText().toString());
            consumerInfo.put("consumer_str_lastname", this.lastNameLayout.getEditText().getText().toString());
            consumerInfo.put("consumer_str_address1", this.addressLayout.getEditText().getText().toString());
            consumerInfo.put("consumer_str_zip", this.postNumberLayout.getEditText().getText().toString());
            consumerInfo.put("consumer_str_city", this.cityLayout.getEditText().getText().toString());
            // The country is sent only when the spinner has a selection.
            Country country = (Country) this.countrySpinner.getSelectedItem();
            if (country != null) {
                consumerInfo.put("consumer_str_country", country.getCode());
            }
            // The SSN is sent only when it was asked for, so a stored one is not resubmitted.
            if (this.ssnRequired) {
                consumerInfo.put("consumer_str_ssn", this.ssnLayout.getEditText().getText().toString());
            }
            PaymentManager.getInstance().getSettingsStore().submitBillingInfo(new AddIqBillingCallback(this), consumerInfo, "force_skip_cache");
            // The dialog appears only after the submit call and only if none is already showing.
            if (this.dialog == null) {
                this.dialog = ProgressDialog.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen started with request code 1 ends this form whatever its result; only RESULT_OK
        // is passed back, and AddConsumerAccountActivity's request-1 branch treats that as
        // success.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
