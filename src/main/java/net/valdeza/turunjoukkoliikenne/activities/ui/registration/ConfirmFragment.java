/*
 * Shows the phone number and email held in the shared RegistrationViewModel so the user can
 * confirm them, with edit icons and a send-verification button. Each of these controls hands
 * control back through a listener that RegistrationActivity sets. onCreate fetches the
 * activity-scoped view model, and onCreateView needs it: onCreateView writes the page title and
 * hides the phone row unless askPhone is TRUE. onResume copies telephone and email into the text
 * views each time the page resumes, so edits made on the other pages appear here. The two edit
 * listeners must be set before their icons are tapped, because those click handlers call them
 * without a null check.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.payiq.tickets.R;

public class ConfirmFragment extends BaseRegistrationFragment {

    private RegistrationViewModel viewModel;

    private VerifyListener verifyListener;
    private PhoneEditListener phoneEditListener;
    private EmailEditListener emailEditListener;
    private TextView phoneText, emailText;
    private LinearLayout phoneLayout;

    /**
     * Does nothing unless a verify listener and the view model both exist. Otherwise it first
     * hides the soft keyboard from whichever view holds focus, so the keyboard does not stay open
     * over the next page, and then calls the verify listener.
     */
    public void onSendVerificationClick(View v) {

        if ((verifyListener!= null) && (viewModel != null)) {

            Activity acti = this.getActivity();
            if (acti != null) {
                View view = this.getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) acti.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            if (verifyListener != null) {
                verifyListener.onVerify();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_fragment_confirm, container, false);

        String title = getResources().getString(R.string.confirm_phone_and_email);
        // The title lives in the shared view model and RegistrationPagerAdapter.getPageTitle reads
        // it back, so whichever page last ran onCreateView decides the title shown.
        viewModel.getTitle().setValue(title);

        phoneLayout = view.findViewById(R.id.phone_layout);

        // Event for editing phone number
        View editPhone = view.findViewById(R.id.phone_edit_icon);
        editPhone.setOnClickListener((lv) ->
        {
            phoneEditListener.onPhoneEdit();
        });
        phoneText = (TextView)view.findViewById(R.id.phone_edit);
        // If phone is not asked, hide whole layout
        boolean askPhone = viewModel.getAskPhone().getValue() == Boolean.TRUE;
        // Because askPhone is compared against Boolean.TRUE, a null value counts as false. The
        // phone row then becomes GONE and takes no space.
        phoneLayout.setVisibility((askPhone == true) ? View.VISIBLE : View.GONE);

        LinearLayout emailLayout = view.findViewById(R.id.email_layout);

        // Event for editing email
        View editEmail = view.findViewById(R.id.email_edit_icon);
        editEmail.setOnClickListener((lv) ->
        {
            emailEditListener.onEmailEdit();
        });
        emailText = (TextView)view.findViewById(R.id.email_edit);

        Button verifyButton = view.findViewById(R.id.send_verification_button);
        verifyButton.setOnClickListener(this::onSendVerificationClick);

        return view;
    }

    /**
     * RegistrationActivity.getFragment calls these three setters right after constructing the
     * fragment, before any view exists.
     */
    void setEmailEditListener(EmailEditListener listener) {
        emailEditListener = listener;
    }

    void setPhoneEditListener(PhoneEditListener listener) {
        phoneEditListener = listener;
    }

    void setVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping the view model to the activity gives this fragment, the other registration
            // pages and RegistrationActivity one shared instance. If getActivity is null here,
            // viewModel stays null.
            viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The LiveData holders are untyped, so each value is cast. The fields are refreshed here
        // rather than in onCreateView because the page can resume after the user edits the values
        // on another page.
        String text = (String) viewModel.getTelephone().getValue();
        phoneText.setText(text);

        text = (String) viewModel.getEmail().getValue();
        emailText.setText(text);
    }
}
