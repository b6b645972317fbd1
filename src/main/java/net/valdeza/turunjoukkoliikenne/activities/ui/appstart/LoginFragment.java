/*
 * Drives the email-and-password step of app start. onCreateView wires the form, validators and
 * help buttons, then sets viewReady; after that, refreshState(true) resets the password, prefills
 * the login and focuses the first empty field. A login click validates both fields and writes the
 * login, password and an auto-login flag into the activity-scoped AppStartViewModel. It then
 * either loads a per-login asset config and the account before moving on, or moves on directly.
 * Moving on and leaving through onDismissed are both expressed only as integers posted to the view
 * model's navigation value, and every path needs onAttach to have set viewModel first.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import api.model.PurchaseResult;
import api.purchase.VirtualConsumerManager;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.validation.EmailValidator;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.PasswordRule;
import net.valdeza.turunjoukkoliikenne.validation.ValidatorChain;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;
import net.payiq.tickets.R;

public class LoginFragment extends BaseStartupFragment {

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextView reloginMessage;

    private PasswordRule passwordValidator;
    /**
     * Checks for the login field, built in onCreateView from an email-format rule and a
     * required-field rule, each with its own message string.
     */
    private ValidatorChain validator;

    /**
     * Starts as PaymentManager's region file name and may be replaced by the region asset configs
     * in onCreateView; it is read only there, to look up the country name for the region label.
     */
    private String regionFileName = "";
    /**
     * False until onCreateView has assigned every view field and false again after onDestroy, so
     * refreshState can tell when the views are usable.
     */
    private boolean viewReady = false;



    private AppStartViewModel viewModel;

    /**
     * Does nothing when hidden or before the view exists. Otherwise it clears consent and the
     * password, re-enables the login button and fills the login field. With a virtual login it
     * uses PaymentManager's last email; without one it uses the stored login, unless the view
     * model's virtual flag asks for a re-login, in which case it shows the current consumer's
     * email and the re-login message.
     */
    @Override
    public void refreshState(boolean isVisible) {
        if ( isVisible ){
            if ( !viewReady ){
                return;
            }
            // Consent is cleared on each showing; LoginMethodFragment.onDismissed is the code that
            // sets it back to true.
            viewModel.getConsentGiven().setValue(false);

            passwordEditText.getText().clear();
            loginButton.setEnabled(true);


            prefillEmail();
            focusEmptyField();

            // In this branch the re-login message keeps whatever visibility it had before.
            if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                String email = PaymentManager.getInstance().getLastEmail();
                if ( email != null && !email.isEmpty() ){
                    emailEditText.setText(email);
                }
            }
            else {
                // The reference comparison treats a null or never-set flag as false; an autoboxed
                // true is the cached Boolean.TRUE, so a flag set with setValue(true) matches.
                boolean reLogin = viewModel.getVirtualFlag().getValue() == Boolean.TRUE;
                if (reLogin == false) {
                    reloginMessage.setVisibility(View.GONE);
                    prefillEmail();
                } else {
                    reloginMessage.setVisibility(View.VISIBLE);
                    // An empty consumer email leaves the text that prefillEmail put in the field.
                    String email = PaymentManager.getInstance().getConsumer().getEmail();
                    if (!email.isEmpty()) {
                        emailEditText.setText(email);
                    }
                }
            }
            // Focus is chosen again because the branch above may have changed the login text; for
            // example, an empty field filled with the last email now sends focus to the password
            // field instead.
            focusEmptyField();
        }
    }

    /**
     * Validates the form, stores the credentials in the view model, then applies a login-specific
     * asset config or goes straight on. After a valid submit the button stays disabled; only a
     * validation failure or the next refreshState enables it again.
     */
    private synchronized void attemptLogin(View view) {

        // Disabled before validation so a repeated tap cannot submit twice; the method is
        // synchronized on the fragment, the same monitor that attemptLoginStatic takes.
        loginButton.setEnabled(false);
        boolean validationSuccess = true;

        if ( !validator.validate(emailLayout) ){
            validationSuccess = false;
        }

        // The password is only checked once the login field is valid
        if ( validationSuccess && !passwordValidator.validate(passwordLayout) ){
            validationSuccess = false;
        }

        if ( !validationSuccess ){
            loginButton.setEnabled(true);
            return;
        }

        String email = "";
        if ( emailEditText != null ) {
            email = emailEditText.getText().toString();
            viewModel.getUserId().setValue(email);
        }

        if ( passwordEditText != null ) {
            viewModel.getUserPin().setValue(passwordEditText.getText().toString());
        }

        viewModel.getAutoLogin().setValue(true);
        // An asset named after the login may carry its own shop settings
        Context context = getContext();
        // Without a context, nothing after this point runs and the login button stays disabled.
        if (context != null) {
            AssetPropertyReader assetReader = AssetPropertyReader.getInstance();
            AssetManager assets = context.getAssets();
            // For example, login user1 looks for the asset user1.properties. A config found there
            // is applied before navigating; a null result goes straight to hideKeyboardAndProceed.
            Properties properties = assetReader.loadProperties(assets, email + ".properties");
            if (properties != null) {
                applyRegionConfig(properties);
            } else {
                hideKeyboardAndProceed();
            }
        }

    }
    /**
     * Runs the same steps as attemptLogin on the given fragment while holding that fragment's
     * monitor. Because it is declared inside the class, it can reach the fragment's private fields
     * and methods.
     */
    static void attemptLoginStatic(LoginFragment login, View view) {
        synchronized (login) {
            login.loginButton.setEnabled(false);
            boolean validationSuccess = true;

            if (!login.validator.validate(login.emailLayout)) {
                validationSuccess = false;
            }

            // The password is only checked once the login field is valid
            if (validationSuccess && !login.passwordValidator.validate(login.passwordLayout)) {
                validationSuccess = false;
            }

            if (!validationSuccess) {
                login.loginButton.setEnabled(true);
                return;
            }

            String email = "";
            if (login.emailEditText != null) {
                email = login.emailEditText.getText().toString();
                login.viewModel.getUserId().setValue(email);
            }

            if (login.passwordEditText != null) {
                login.viewModel.getUserPin().setValue(login.passwordEditText.getText().toString());
            }

            login.viewModel.getAutoLogin().setValue(true);
            // An asset named after the login may carry its own shop settings
            Context context = login.getContext();
            if (context != null) {
                AssetPropertyReader assetReader = AssetPropertyReader.getInstance();
                AssetManager assets = context.getAssets();
                Properties properties = assetReader.loadProperties(assets, email + ".properties");
                if (properties != null) {
                    login.applyRegionConfig(properties);
                } else {
                    login.hideKeyboardAndProceed();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus in the activity, then posts navigation
     * value 6. The navigation is posted even when there is no activity, focused view or input
     * manager.
     */
    private void hideKeyboardAndProceed(){
        Context context = getContext();
        if (getActivity() != null ) {
            View view = getActivity().getCurrentFocus();
            if ( context != null && view != null ){
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService( Context.INPUT_METHOD_SERVICE );
                if ( imm != null ){
                    android.os.IBinder windowToken = view.getWindowToken();
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        }

        viewModel.getNavigation().setValue(6);
    }


    /**
     * Points PaymentManager at the shop named in the per-login asset, then reloads the account
     * with the "force_skip_cache" option. A key missing from the asset reaches configureShop as
     * null, because Properties.getProperty returns null for absent keys.
     */
    private void applyRegionConfig(Properties config) {

        AssetPropertyReader reader = AssetPropertyReader.getInstance();
        reader.logProperties(config);

        String url = config.getProperty("api_url");
        String shopId = config.getProperty("shop_id");
        String shopPassword = config.getProperty("shop_password");

        PaymentManager.getInstance().configureShop(
                url,
                shopId,
                shopPassword);

        // Only a successful load moves on; a failure shows an error and leaves the login button
        // disabled until the next refreshState.
        PaymentManager.getInstance().loadAccount(result -> {
            if (result.isSuccess()) {
                hideKeyboardAndProceed();
            } else {
                showLoginError(result);
            }
            return false;
        }, "force_skip_cache");
    }
    /**
     * Error code 5 gets a fixed login-failed dialog, and every other code is rendered from the
     * result by ErrorDialogHelper. Nothing is shown once the fragment has no activity.
     */
    private void showLoginError(PurchaseResult result){
        FragmentActivity app = getActivity();
        if ( app != null ) {
            if (result.getErrorCode() == 5) {
                DialogUtils.showMessageDialog(
                        app.getSupportFragmentManager(),
                        R.string.dlg_login_failed_title,
                        R.string.dlg_login_failed_message);
            } else ErrorDialogHelper.showResultError(
                    app.getSupportFragmentManager(),
                    app,
                    result);
        }
    }

    /**
     * Starts LostPasswordActivity from the host activity with request code 819, so the result is
     * delivered to the activity's onActivityResult rather than to this fragment.
     */
    private void openLostPassword(View view){
        final FragmentActivity app = getActivity();
        if ( app != null ){
            Intent intent = new Intent(getContext(), LostPasswordActivity.class);
            // The layout's edit text is the same object that onCreateView stored as emailEditText;
            // only a non-empty login is passed on as the "email" extra.
            if ( emailLayout.getEditText() != null ) {
                String email = emailEditText.getText().toString();
                if ( !email.isEmpty() ){
                    intent.putExtra("email", email );
                }
            }
            app.startActivityForResult(intent, 819);
        }
    }

    /**
     * Chooses the login text in this order: the view model's last code if it is non-empty, then
     * the stored login name if it is not a virtual one, then the last email. For example, with an
     * empty last code and a non-virtual stored login "u1", the result is "u1"; with a virtual
     * stored login and no last email, it is "". With no stored login at all, the last email is
     * used as is, even when it is null.
     */
    private void prefillEmail(){
        String str = viewModel.getLastCode();
        if (str == null || str.isEmpty()) {
            str = PaymentManager.getInstance().getLastEmail();
            String storedLogin = PaymentManager.getInstance().getLoginName();
            if (storedLogin != null) {
                boolean isVirtualLogin = VirtualConsumerManager.getInstance().isVirtualLogin(storedLogin);
                if (!isVirtualLogin) {
                    str = storedLogin;
                } else {
                    if (str == null) {
                        str = "";
                    }
                }
            }
        }
        emailEditText.setText(str);
    }

    /**
     * Focus goes to the login field while it is empty and to the password field otherwise, and the
     * keyboard is then requested for that field.
     */
    private void focusEmptyField(){
        View focusView;
        if (this.emailEditText.getText().toString().isEmpty()) {
            emailEditText.requestFocus();
            focusView = emailEditText;
        } else {
            passwordEditText.requestFocus();
            focusView = passwordEditText;
        }
        showKeyboard(focusView);
    }

    /**
     * SHOW_IMPLICIT is a request that the input method may decline; without a context or an input
     * manager, nothing happens.
     */
    private void showKeyboard(View view) {
        final Context context = getContext();
        if ( context != null && view != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ( imm != null ) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Clears the verification flag and the virtual flag, then picks the next navigation value. It
     * is 18 if the virtual flag was set on entry, otherwise 7, or -2 when the activity's intent
     * carries a "loginLostPasswordUsed" extra. The flag is read before it is reset; resetting
     * first would always pick the non-re-login branch.
     */
    @Override
    public void onDismissed() {
        viewModel.getVerificationRequired().setValue(false);
        boolean reLogin = viewModel.getVirtualFlag().getValue() == Boolean.TRUE;
        viewModel.getVirtualFlag().setValue(false);

        int nextFragment = 18;
        if (reLogin == false) {

            nextFragment = 7;

            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // Only the presence of the key matters, not its value.
                        if (extras.containsKey("loginLostPasswordUsed")) {
                                nextFragment = -2;
                        }
                    }
                }
            }
        }
        viewModel.getNavigation().setValue(nextFragment);
    }

    /**
     * The view model is scoped to the activity, so the other start-up fragments that get
     * AppStartViewModel this way share this instance and its flags.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Create view-model
            ViewModelProvider provider = new ViewModelProvider(activity);
            viewModel = provider.get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up validators, buttons and the region label. viewReady is set last so
     * refreshState can use the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        Context context = getContext();
        if ( context != null  ) {
            passwordValidator = new PasswordRule(context.getResources());
        }
        validator = new ValidatorChain();
        validator.addValidator(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validator.addValidator(new RequiredFieldValidator(getResources().getString(R.string.text_validator_field_empty)));


        boolean isVirtualLogin = VirtualConsumerManager.getInstance().hasVirtualLogin();
        String regionName = PaymentManager.getInstance().getRegionFileName();
        // A non-empty name from PaymentManager is kept as the default; the region-config branch
        // below may replace it.
        if ( regionName.length() > 0 ){
            regionFileName = regionName;
        }

        Button btnLostPassword = view.findViewById(R.id.btnLostPassword);
        btnLostPassword.setOnClickListener(LoginFragment.this::openLostPassword);

        loginButton = (Button) view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(LoginFragment.this::attemptLogin);

        if ( context != null ) {
            FormatUtils.tintDrawables(btnLostPassword.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(loginButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
        }

        emailLayout = (TextInputLayout) view.findViewById( R.id.edLoginInput );
        emailEditText = emailLayout.getEditText();

        passwordLayout = (TextInputLayout) view.findViewById( R.id.edPasswordInput );
        passwordEditText = passwordLayout.getEditText();

        LinearLayout helpButton = view.findViewById(R.id.help_button);
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            // Both help controls open HelpActivity on the "login" topic.
            helpButton.setOnClickListener(view1 -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "login");
                startActivity(intent);
            });
        }
        ImageView ImageButton = view.findViewById(R.id.payiq_help);
        if (ImageButton != null) {
            ImageButton.setOnClickListener(view1 -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "login");
                startActivity(intent);
            });
        }

        btnLostPassword.setEnabled(true);
        String title = this.getResources().getString(R.string.login_title_password);
        passwordLayout.setHint(title);
        emailEditText.setEnabled(true);
        emailEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryTextColor));

        reloginMessage = (TextView) view.findViewById(R.id.message_relogin_txt);
        TextView textView = view.findViewById(R.id.txtRegion);

        // Key events in the password field go to an OnClickDelegate that holds this fragment.
        passwordEditText.setOnKeyListener(new OnClickDelegate(this));

        // With zero or one region config, the region label is hidden and the file name comes from
        // that single config or, if there is none, from the default config. For example, with one
        // config, regionFileName becomes its "filename" property even if PaymentManager supplied a
        // name above. With two or more configs, the label shows the country name for the current
        // file name and the account's country.
        ArrayList<Properties> configs = AssetPropertyReader.getInstance().getRegionConfigs();
        if ( configs.size() <= 1 ){
            textView.setVisibility(View.GONE);
            if ( configs.size() == 1 ) {
                Properties config = configs.get(0);
                regionFileName = config.getProperty("filename");
            }
            else {
                Properties config = AssetPropertyReader.getInstance().getConfig();
                if ( config != null ) {
                    regionFileName = config.getProperty("filename");
                }
            }
        }
        else {
            String accountCountryId = PaymentManager.getInstance().getAccountCountryId();
            if ( regionFileName.length() > 0 ){
                String countryName = AssetPropertyReader.getInstance()
                        .getCountryName(getContext(), regionFileName, accountCountryId );
                textView.setText(countryName);
            }
        }

        // A virtual login hides the region label whichever branch ran above.
        if ( isVirtualLogin ){
            textView.setVisibility(View.GONE);
        }


        viewReady = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes any later refreshState call return early.
        viewReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
