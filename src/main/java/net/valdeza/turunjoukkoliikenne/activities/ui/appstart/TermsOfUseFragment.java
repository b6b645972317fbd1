/*
 * Runs the terms-of-use step of startup: a checkbox and OK/cancel buttons in this fragment's view,
 * plus a child TermsFragment that shows the license text and reports back through a
 * SplashButtonListener. refreshState adds or removes that child and sets up the controls only
 * while the view exists. OK sets consumer type 1 and cancel picks it from the registration
 * setting; both then go through proceedWithLogin. That method either saves a terms timestamp,
 * starts RegistrationActivity, or posts a navigation value on the AppStartViewModel taken from the
 * activity's ViewModelProvider in onAttach.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.purchase.ErrorCallback;
import api.purchase.SettingsStore;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.valdeza.turunjoukkoliikenne.fragments.TermsFragment;
import net.payiq.tickets.R;

public class TermsOfUseFragment extends BaseStartupFragment {

    /**
     * Gates the checkbox and OK button; onCreateView resets it to false, and refreshState and the
     * checkbox listener read it.
     */
    boolean termsLoaded = false;
    private boolean loginMode = false;
    /**
     * True between onCreateView and onDestroy; refreshState only touches the buttons, checkbox and
     * text while it is set.
     */
    private boolean viewActive = false;
    private Button okButton;
    private Button cancelButton;
    private TextView termsText;
    private AppStartViewModel viewModel;
    /**
     * Null until refreshState(true) creates a child, so a removal before that does nothing.
     */
    private TermsFragment licenseFragment = null;
    CheckBox agreeCheckBox;

    public TermsOfUseFragment() {
    }

    /**
     * Add or remove the terms fragment
     */
    @Override
    public void refreshState(boolean add) {
        FragmentTransaction transaction;
        if (add) {
            // Login mode comes from the "set_user_login" argument, defaults to false, and is
            // passed on to the child.
            Bundle args = getArguments();
            if (args != null) {
                loginMode = args.getBoolean("set_user_login", false);
            }
            if (viewActive) {
            // With terms disabled, OK is disabled and the checkbox and text are hidden. With terms
            // enabled, the checkbox is unchecked and enabled only if the terms are loaded, and OK
            // stays disabled until the box is checked.
            if (!PaymentManager.getInstance().isTermsEnabled()) {
                // disable ok button and hide terms
                okButton.setEnabled(false);
                agreeCheckBox.setVisibility(View.GONE);
                termsText.setVisibility(View.GONE);
            }
            // enable terms
            else {
                okButton.setText(getString(R.string.registration_btn_next));
                termsText.setVisibility(View.VISIBLE);
                // enable back button
                cancelButton.setVisibility(View.VISIBLE);
                // uncheck checkbox
                agreeCheckBox.setChecked(false);
                if (termsLoaded) {
                    agreeCheckBox.setEnabled(true);
                } else {
                    agreeCheckBox.setEnabled(false);
                }
                agreeCheckBox.setVisibility(View.VISIBLE);
                okButton.setEnabled(false);
            }
            }
            // Each add builds a new child with the app language as "command_params" and replaces
            // whatever is in R.id.container.
            licenseFragment = new TermsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("command", "license");
            bundle.putString("command_params", AppHelpers.getLanguage());
            // pass info on login flow
            bundle.putBoolean("set_user_login", loginMode);
            licenseFragment.setArguments(bundle);
            licenseFragment.setTermsListener(new SplashButtonListener(this));
            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, licenseFragment, "TermsOfUseFragment");
        } else {
            if (licenseFragment == null)
                return;
            transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(licenseFragment);
        }
        transaction.commit();
    }

    /**
     * refresh is true for OK and false for cancel. Outside the SMS step the fragment name decides.
     * Example: "consuLogin" with refresh saves the terms timestamp and lets handleConsumerResponse
     * route the result, while the same name without refresh posts navigation 17.
     */
    private void proceedWithLogin(boolean refresh) {
        if (!viewModel.isSmsStep()) {
            String fragName = viewModel.getFragmentName();
            if (fragName == null) {
                return;
            }
            if (fragName.equals("consuLogin")) {
                if (refresh) {
                    // refresh the terms timestamp, then continue with the consumer response
                    AppStartViewModel model = viewModel;
                    SettingsStore store = PaymentManager.getInstance().getSettingsStore();
                    ErrorCallback callback = result -> model.handleConsumerResponse(result);
                    HashMap<String, String> parameters = new HashMap<>(1);
                    parameters.put("_TERMS", "{timestamp}");
                    store.saveSettings(callback, parameters, "force_skip_cache");
                    return;
                }
                viewModel.getNavigation().setValue(17);
                return;
            }
            // Any name other than "consuLogin" and "virtuLogin" ends here without navigation.
            if (!fragName.equals("virtuLogin")) {
                return;
            }
            // If reading the consumer type throws, the local value stays 0; type 1 posts
            // navigation 14, and any other type falls through to navigation 7.
            int consumerType = 0;
            try {
                consumerType = viewModel.getConsumerType().getValue();
            } catch (Exception ex) {
                String error = "" + ex;
            }
            if (consumerType == 1) {
                viewModel.getNavigation().setValue(14);
                return;
            }
        } else if (refresh) {
            synchronized (TermsOfUseFragment.this) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), RegistrationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("askPhone", true);
                    startActivityForResult(intent, 820);
                }
                return;
            }
        }
        viewModel.getNavigation().setValue(7);
    }

    private void onCancelClick(View view) {
        // Same rule as the view model constructor: registration active gives type 0, otherwise
        // type 1.
        if (PaymentManager.getInstance().getSettingsStore().isRegistrationActive()) {
            viewModel.getConsumerType().setValue(0);
        }
        else {
            viewModel.getConsumerType().setValue(1);
        }
        proceedWithLogin(false);
    }

    private void onOkClick(View view) {
        // OK always selects consumer type 1 before proceeding with refresh.
        viewModel.getConsumerType().setValue(1);
        proceedWithLogin(true);
    }

    @Override
    public void onDismissed() {
        // Dismissing the child is handled exactly like pressing cancel.
        onCancelClick(cancelButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the registration screen started with 820 posts navigation 7 whatever
        // the result code.
        if (requestCode == 820) {
            viewModel.getNavigation().setValue(7);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity()!=null){
            viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        // buttons
        okButton = view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(v -> onOkClick(v));
        cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        // texts
        termsText = view.findViewById(R.id.termsText);
        termsText.setText(getString(R.string.accept_terms_of_use));
        // Checkbox
        agreeCheckBox = view.findViewById(R.id.cbAgree);
        // disable until terms load
        agreeCheckBox.setEnabled(false);
        // The listener is registered before termsLoaded is reset below, but it only fires on user
        // or programmatic checks, which read the flag at that time.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // ok button follows the checkbox only once terms are loaded
            if (termsLoaded)
                okButton.setEnabled(isChecked);
        });
        // Russian gets a different checkbox label; any other language keeps the layout's text.
        if (PaymentManager.getInstance().getLanguage().equals("ru"))
            agreeCheckBox.setText(R.string.loan_cb_agree);
        // help button may be missing from the layout
        LinearLayout button = view.findViewById(R.id.help_button);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "registration");
                startActivity(intent);
            });
        }
        // terms are not loaded yet
        termsLoaded = false;
        viewActive = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on refreshState only swaps the child fragment and leaves the view controls
        // alone.
        viewActive = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
