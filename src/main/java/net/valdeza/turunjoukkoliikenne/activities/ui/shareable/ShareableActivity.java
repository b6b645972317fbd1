/*
 * Screen where the user types in or receives a share code and redeems it for a ticket. onCreate
 * wires the views, pre-fills a code passed in the intent under SHARECODE, and subscribes
 * onStateChanged to the view model's status. The view model runs the request. Each status change
 * updates the progress views, the messages and the submit button label, and the click listener
 * reads that label to choose its next action. On success the activity sets RESULT_OK, broadcasts a
 * purchase-completed intent and finishes after a delay.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppHelpers;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;
import api.error.ErrorDetails;
import api.error.ErrorMapper;
import api.model.PurchaseResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.validation.CouponValidator;
import net.payiq.tickets.R;

public class ShareableActivity extends AppCompatActivity {

    TextInputLayout couponLayout;
    TextView successText;
    TextView failedText;
    Button submitButton;
    EditText codeInput;
    private ProgressBar progressBar;
    private TextView loadingText;
    private LinearLayout textsLayout;
    CouponValidator validator;
    ShareableViewModel viewModel;
    /**
     * Holds the code from the launching intent, or null if the extra is absent. When it is
     * non-empty, the stored share code is reset to an empty string after a rejection, a code-1
     * error or a success.
     */
    private String shareCode = "";

    /**
     * Called by the click listener to show the spinner and loading text as soon as a valid code is
     * submitted, before the delayed request starts.
     */
    static void showProgress(ShareableActivity view) {
        view.progressBar.setVisibility(View.VISIBLE);
        view.loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores its argument and reads the current status instead. Every state hides the progress
     * views first, and stateFetching then shows them again. The initial stateNoState matches no
     * case, so on the first observation only the progress views are hidden.
     */
    public void onStateChanged(Integer value) {
        hideProgress();

        Integer statusInt = (Integer) viewModel.getStatusLiveData().getValue();
        if (statusInt == null) return;
        int status = statusInt;

        switch (status) {
            case ShareableViewModel.stateRejected:
                submitButton.setText(R.string.invalid_share_code);

                PurchaseResult res = viewModel.getLastResponse();
                // Callbacks store lastResponse before they set stateRejected, so the response is
                // present whenever a callback produced this state.
                assert(null != res);
                final ErrorDetails details = ErrorMapper.fromResult(res);
                hideProgress();
                // For error code 2118 the mapped message is shown as it is. Any other code goes
                // through ErrorDialogHelper.getErrorText.
                String errorText = (res.getErrorCode() == 2118) ? details.getMessage() : ErrorDialogHelper.getErrorText(details, this);

                if (null != errorText && !errorText.isEmpty()) {
                    showError(errorText);
                } else {
                    showError("");
                }

                if (null != shareCode && !shareCode.isEmpty()) {
                    PaymentManager.getInstance().getSettingsStore().setShareCode("");
                }

                codeInput.setEnabled(true);
                submitButton.setEnabled(true);
                // With the exit label, the next click acts as Back through ShareCodeClickListener.
                submitButton.setText(R.string.dlg_exit_title);

                break;
            case ShareableViewModel.stateFetching:
                failedText.setVisibility(View.GONE);
                // Input is locked while the request runs. Each of the other handled states
                // re-enables it.
                if (null != codeInput) codeInput.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                break;
            case ShareableViewModel.stateError:
                PurchaseResult lastResponse = viewModel.getLastResponse();
                hideProgress();
                codeInput.setEnabled(true);

                // A null response shows no message. Code 1 resets the button to the fetch label,
                // and any other code also opens an error dialog.
                if (null != lastResponse) {
                    if (lastResponse.getErrorCode() == 1) {
                        Log.e("ShareableAct", "onComplete. no net");
                        String message = getResources().getString(R.string.web_page_error);
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.share_code_fetch_ticket);
                        showError(message);

                        if (null != shareCode && !shareCode.isEmpty()) {
                            PaymentManager.getInstance().getSettingsStore().setShareCode("");
                        }
                    } else {
                        final ErrorDetails det = ErrorMapper.fromResult(lastResponse);
                        String errorTextCommand = ErrorDialogHelper.getErrorText(det, this);

                        if (null != errorTextCommand && !errorTextCommand.isEmpty()) {
                            showError(errorTextCommand);
                        } else {
                            showError("");
                        }

                        ErrorDialogHelper.showErrorDialog(getSupportFragmentManager(), this, lastResponse);
                    }
                }

                break;
            case ShareableViewModel.stateSuccess:
                hideProgress();
                failedText.setVisibility(View.GONE);
                successText.setVisibility(View.VISIBLE);

                // Replaces the RESULT_CANCELED set in onCreate.
                setResult(Activity.RESULT_OK);
                submitButton.setEnabled(true);
                submitButton.setText(R.string.show_ticket);

                // The texts are hidden when a non-empty code came with the intent, shown when the
                // extra was empty, and left as they are when it was absent.
                if (null != shareCode) {
                    if (!shareCode.isEmpty()) {
                        PaymentManager.getInstance().getSettingsStore().setShareCode("");

                        textsLayout.setVisibility(View.GONE);
                    } else {
                        textsLayout.setVisibility(View.VISIBLE);
                    }
                }

                {
                    Intent countUpdate = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
                    countUpdate.putExtra("WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID");

                    LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext()).sendBroadcast(countUpdate);
                }

                codeInput.setEnabled(true);

                // Finishes 1500 ms later, so the success text and show-ticket button stay visible
                // for a moment. Clicking that button before then finishes at once.
                new Handler().postDelayed(this::finish, 1500);

                break;
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * A null or empty text falls back to the invalid-share-code string, so showError("") still
     * shows a message.
     */
    private void showError(String errorText) {
        if (null != errorText && !errorText.isEmpty()) {
            failedText.setText(errorText);
        } else {
            failedText.setText(R.string.invalid_share_code);
        }

        failedText.setVisibility(View.VISIBLE);
        successText.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onBackPressed() {
        // Clears the stored share code on every Back, including the one the exit button triggers.
        PaymentManager.getInstance().getSettingsStore().setShareCode("");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareable);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        ImageView bgImage = findViewById(R.id.ticketCodeBackgroundImage);

        ErrorDialogHelper.loadImage(this, bgImage, "background_main", NetworkPolicy.OFFLINE);
        Intent intent = getIntent();

        if (null != intent) {
            // getStringExtra returns null when the extra is missing, and that null replaces the
            // empty default.
            shareCode = intent.getStringExtra("SHARECODE");
        }

        validator = new CouponValidator(getString(R.string.invalid_share_code), 3);

        couponLayout = findViewById(R.id.coupon_textlayout);

        if (null != couponLayout.getEditText()) {
            codeInput = couponLayout.getEditText();
        }

        successText = findViewById(R.id.code_success_textview);
        loadingText = findViewById(R.id.wait_for_loading);
        textsLayout = findViewById(R.id.texts);
        failedText = findViewById(R.id.code_failed_textview);
        progressBar = findViewById(R.id.progress_bar);
        submitButton = findViewById(R.id.submit_code_button);

        // Restrict input to uppercase
        codeInput.setFilters(new InputFilter[] {
                new InputFilter.AllCaps()
        });

        loadingText.setVisibility(View.GONE);
        // Stays disabled until a valid code is present, either from the intent below or from the
        // text watcher.
        submitButton.setEnabled(false);

        if (null != shareCode && !shareCode.isEmpty() && null != codeInput) {
            // The text watcher is not attached yet, so the pre-filled code is validated here
            // instead.
            codeInput.setText(shareCode);

            if (validator.validate(couponLayout)) {
                failedText.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        }

        submitButton.setOnClickListener(new ShareCodeClickListener(this));

        codeInput.addTextChangedListener(new ShareCodeTextWatcher(this));

        // ViewModelProvider returns the same view model across configuration changes of this
        // activity, so a running request and its status survive them.
        viewModel = (ShareableViewModel) new ViewModelProvider(this).get(ShareableViewModel.class);
        viewModel.getStatusLiveData().observe(this, s -> onStateChanged((Integer) s));

        setResult(Activity.RESULT_CANCELED);
    }
}
