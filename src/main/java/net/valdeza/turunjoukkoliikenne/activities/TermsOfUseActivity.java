/*
 * Displays the license terms inside a TermsFragment and returns the user's choice as the activity
 * result: RESULT_OK from the OK button, 0 from cancel. onStart picks the mode from PaymentManager:
 * if the terms are not yet accepted, OK starts disabled and the agree checkbox is hidden; if they
 * are, the screen is read-only, with the checkbox checked and disabled and the OK and cancel
 * buttons hidden. Checkbox changes and fragment events go to listener objects that hold this
 * activity.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.fragments.TermsFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class TermsOfUseActivity extends AppCompatActivity {

    Button okButton;
    private Button cancelButton;
    private TextView termsText;
    CheckBox agreeCheckBox;
    private TermsFragment termsFragment = null;
    boolean termsAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_terms);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);


        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        termsText = (TextView) findViewById(R.id.termsText);
        termsText.setText(getString(R.string.accept_terms_of_use));
        agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
        // The checkbox starts disabled; the user cannot tick it until something enables it.
        agreeCheckBox.setEnabled(false);

        // Set listener for the checkbox
        agreeCheckBox.setOnCheckedChangeListener(new TermsCheckedChangeListener(this));

        // For the "ru" language the checkbox shows a different label string.
        if (PaymentManager.getInstance().getLanguage().equals("ru"))
        {
            agreeCheckBox.setText(R.string.loan_cb_agree);
        }

        termsFragment = new TermsFragment();

        Bundle bundle = new Bundle();
        // Asks the fragment for the "license" content in the current app language, without setting
        // the user login.
        bundle.putString("command", "license");
        bundle.putString("command_params", AppHelpers.getLanguage());
        bundle.putBoolean("set_user_login", false);
        termsFragment.setArguments(bundle);
        termsFragment.setTermsListener(new FragmentCallback(this));


        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace, rather than add, keeps a single terms fragment in the container, under the tag
        // "termsActivity".
        ft.replace(R.id.container, termsFragment, "termsActivity");
        ft.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so the mode follows the current acceptance state held by
        // PaymentManager.
        if (!PaymentManager.getInstance().isTermsAccepted()) {
            okButton.setEnabled(false);
            agreeCheckBox.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
        } else {
            termsText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            agreeCheckBox.setChecked(true);
            agreeCheckBox.setEnabled(false);
            okButton.setVisibility(View.GONE);
        }
    }

    public void onCancelClick(View v) { // if the user clicks cancel, exit and return a result code of 0
        Intent returnIntent = new Intent();
        // 0 is the value of RESULT_CANCELED, so the caller sees a cancellation.
        setResult(0, returnIntent);
        finish();
    }
    public void onOkClick(View v){
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
