/*
 * Runs a feedback form for a dispute. onCreateView reads the dispute id from the arguments and
 * turns the feedback config's JSON categories into a spinner. It shows an email field only for a
 * virtual login that has no stored consumer email, then wires the submit and cancel buttons and
 * opens the keyboard. onSubmitClicked validates the input, may send an email update that
 * EmailValidationHandler answers, and calls submitFeedback. submitFeedback sends the feedback
 * through PaymentManager and reports the outcome in dialogs. The fields pending, progressDialog
 * and selectedCategory carry state between these calls and their asynchronous callbacks.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;
import sdk.core.api.config.FeedbackConfigProvider;
import api.model.FeedbackConfig;
import api.model.PurchaseResult;
import api.purchase.ErrorCallback;
import api.purchase.VirtualConsumerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.valdeza.turunjoukkoliikenne.dialogs.AlertDialogs;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.validation.EmailValidator;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.ValidatorChain;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.payiq.tickets.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerFeedbackFragment extends Fragment {
    /**
     * Raw list of HashMaps, each keeping only the "description" and "category" keys of one config
     * entry, in config order, so spinner position i matches index i here.
     */
    ArrayList categories;
    private TextInputLayout emailLayout;
    private EditText feedbackInput;
    private RequiredFieldValidator feedbackValidator;
    private Button submitButton;
    /**
     * Non-null exactly when the email field is shown; EmailValidationHandler also reads it to
     * decide whether to flag the email as updated.
     */
    ValidatorChain emailValidator = null;
    /**
     * Comes from the "id" argument and stays empty when there are no arguments or no id; it is
     * sent with the feedback.
     */
    private String disputeId = "";
    /**
     * Stays empty when the spinner is hidden; otherwise it starts as the first entry's "category"
     * value.
     */
    String selectedCategory = "";
    private DialogFragment progressDialog = null;
    /**
     * Set while a feedback request is in flight so that repeated submits send nothing; the request
     * callback clears it.
     */
    private boolean pending = false;

    /**
     * Releases the result while holding this fragment's monitor, the same lock the synchronized
     * submitFeedback holds.
     */
    static void releaseResponse(CustomerFeedbackFragment customerFeedbackFragment, PurchaseResult purchaseResult) {
        synchronized (customerFeedbackFragment) {
            purchaseResult.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_app_customer_feedback, viewGroup, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.disputeId = arguments.getString("id", "");
        }
        this.feedbackValidator = new RequiredFieldValidator(getString(R.string.dispute_validation));
        // The chain checks the email format first and then requires a non-empty field, each with
        // its own error text.
        if (VirtualConsumerManager.getInstance().hasVirtualLogin() && !PaymentManager.getInstance().hasConsumerEmail()) {
            this.emailValidator = new ValidatorChain();
            this.emailValidator.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
            this.emailValidator.add(new RequiredFieldValidator(getResources().getString(R.string.text_validator_field_empty)));
        } else {
            this.emailValidator = null;
        }
        this.emailLayout = rootView.findViewById(R.id.edFeedbackEmail);
        Spinner spinner = rootView.findViewById(R.id.category_spinner);
        TextView textView = rootView.findViewById(R.id.category_title);
        FeedbackConfig config = FeedbackConfigProvider.getFeedbackConfig();
        if (config != null) {
            String language = PaymentManager.getInstance().getLanguage();
            ArrayList jSONArrayList = new ArrayList();
            JSONArray jSONArray = config.getCategories();
            try {
                // An empty category array leaves the list empty, which hides the spinner further
                // down.
                if (jSONArray.length() > 0) {
                    // str is reset for each key. A description with no text for the language
                    // therefore gets an empty label.
                    String str = "";
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject entry = jSONArray.getJSONObject(i);
                        Iterator is = entry.keys();
                        HashMap map = new HashMap();
                        // An entry that has a "url" key never enters this loop, so its map stays
                        // empty and the entry is dropped.
                        while (is.hasNext() && !entry.has("url")) {
                            String key = (String) is.next();
                            str = "";
                            // "description" is always stored, even as an empty label when it has
                            // no text for the language. "category" is stored only if non-empty,
                            // and other keys are never stored. Example:
                            // {"category":"A","description":{"fi":"x"}} with language "en" gives
                            // {description:"", category:"A"}.
                            if (key.equals("description")) {
                                JSONObject obj = entry.optJSONObject(key);
                                if (obj != null && obj.length() > 0) {
                                    str = obj.optString(language, "");
                                }
                            } else if (key.equals("category")) {
                                str = entry.optString(key);
                            }
                            if (!str.isEmpty() || key.equals("description")) {
                                map.put(key, str);
                            }
                        }
                        if (!map.isEmpty()) {
                            jSONArrayList.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("JsonHelper", "Exception in jsonHelper!", e);
            }
            this.categories = jSONArrayList;
            // With zero or one category the title and spinner are hidden, and selectedCategory
            // keeps its empty value.
            if (this.categories == null || this.categories.size() <= 1) {
                textView.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            } else {
                ArrayList arrayList2 = new ArrayList();
                Iterator<HashMap<String, String>> it = this.categories.iterator();
                while (it.hasNext()) {
                    arrayList2.add(it.next().get("description"));
                }
                // If the fragment is already detached, the view is returned at this point, before
                // the selection listener, buttons and keyboard are set up.
                if (getActivity() == null) {
                    return rootView;
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout_item, arrayList2);
                // This preselects the first entry to match the spinner's default position 0.
                this.selectedCategory = (String) ((HashMap) this.categories.get(0)).get("category");
                spinner.setAdapter(arrayAdapter);
            }
            // The listener is attached whenever a config exists, even when the spinner was hidden
            // above.
            spinner.setOnItemSelectedListener(new CategorySelectionListener(this));
        }
        // This is the exact negation of the condition that creates emailValidator, so the email
        // field is visible only when that validator exists.
        if (!VirtualConsumerManager.getInstance().hasVirtualLogin() || PaymentManager.getInstance().hasConsumerEmail()) {
            this.emailLayout.setVisibility(View.GONE);
        }
        this.feedbackInput = rootView.findViewById(R.id.feedback);
        this.submitButton = rootView.findViewById(R.id.buttonOk);
        this.submitButton.setOnClickListener(this::onSubmitClicked);
        ((Button) rootView.findViewById(R.id.buttonCancel)).setOnClickListener(view -> {
            try {
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            } catch (Exception ignored) {
            }
        });
        if (this.feedbackInput != null) {
            this.feedbackInput.requestFocus();
            // The keyboard request waits 500 ms, and the activity is looked up again because the
            // fragment may have been detached in the meantime.
            this.feedbackInput.postDelayed(() -> {
                try {
                    Activity parentActivity = getActivity();
                    if (parentActivity != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(feedbackInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } catch (Exception e) {
                    Log.e("SettingsFF", "exception when opening keyboard", e);
                }
            }, 500L);
        }
        return rootView;
    }

    /**
     * Clearing the reference lets the next submit create a fresh progress dialog.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Empty feedback text does nothing and shows no error. When an email is required, a valid
     * email sends a consumer update right away, and the feedback is then sent only if it is also
     * valid. It does not wait for the update's result. An invalid email is validated again to show
     * its error.
     */
    public void onSubmitClicked(View view) {
        boolean emailValid = false;
        if (!this.feedbackInput.getText().toString().isEmpty()) {

            if (this.emailValidator != null && this.emailValidator.validate(this.emailLayout) && this.emailLayout.getEditText() != null) {
                String emailtext = this.emailLayout.getEditText().getText().toString();

                HashMap hashMap = new HashMap();
                hashMap.put("consumer_str_email", emailtext);

                // The new email goes out as "consumer_str_email", and its result is handled by
                // EmailValidationHandler.
                PaymentManager.getInstance().getSettingsStore().updateConsumer(new EmailValidationHandler(this), hashMap, "force_skip_cache");
                emailValid = true;
            }
            if (this.emailValidator == null) {
                if (this.feedbackValidator.validate(this.feedbackInput)) {
                    submitFeedback(this.feedbackInput.getText().toString());
                }
            } else if (this.feedbackValidator.validate(this.feedbackInput) && emailValid) {
                submitFeedback(this.feedbackInput.getText().toString());
            } else if (!emailValid) {
                this.emailValidator.validate(this.emailLayout);
            }
        }
    }

    /**
     * The callback is built first. The pending guard then lets only one request run until the
     * callback resets the button, the flag and the progress dialog.
     */
    private synchronized void submitFeedback(String str) {
        ErrorCallback errorCallback = purchaseResult -> {
            dismissProgress();
            CustomerFeedbackFragment.this.submitButton.setEnabled(true);
            CustomerFeedbackFragment.this.pending = false;
            FragmentActivity activity = getActivity();
            // If the fragment was detached, the state is reset but no dialog is shown, and the
            // callback returns false.
            if (activity == null) {
                return false;
            }
            if (purchaseResult.isSuccess()) {
                // On success, confirming the dialog finishes the whole activity.
                AlertDialogs.showConfirm(getActivity().getSupportFragmentManager(), 0, R.string.dispute_dlg_accept_message, (dialogInterface, i) -> getActivity().finish());
            } else if (ErrorDialogHelper.showError(getActivity().getSupportFragmentManager(), activity, purchaseResult)) {
                AlertDialogs.showInfo(getActivity().getSupportFragmentManager(), 0, R.string.dispute_dlg_failed_message);
            }
            return true;
        };
        if (this.pending) {
            return;
        }
        this.submitButton.setEnabled(false);
        this.pending = true;
        // A progress dialog is shown only if none exists and the fragment is attached.
        if (this.progressDialog == null && getActivity() != null) {
            this.progressDialog = ProgressDialog.show(getActivity().getSupportFragmentManager());
        }
        // Sends the dispute id, the feedback text and the current category, passing
        // "force_skip_cache".
        PaymentManager.getInstance().sendFeedback(errorCallback, this.disputeId, str, this.selectedCategory, "force_skip_cache");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
