/*
 * Shows the signed-in consumer's profile and lets the user edit name, address, postal code and
 * city, sending the edits through the settings store of PaymentManager. onCreate wires the views
 * with the editable fields disabled. onResume fills them from the stored consumer and attaches one
 * ConsumerFieldWatcher per field, and onPause removes those watchers again. Tapping the edit icon
 * enables the fields, and tapping it again disables them and calls savePendingChanges. That call
 * sends pendingChanges through updateConsumer, and while it runs the saving flag blocks further
 * toggles and makes Back ask for confirmation. The phone number is not edited here but through
 * PhoneChangeActivity, guarded by phoneChangeRequested.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import api.PaymentManager;

import java.util.HashMap;
import java.util.Iterator;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.validation.EmptyFieldRule;
import net.valdeza.turunjoukkoliikenne.validation.TextValidator;
import net.payiq.tickets.R;

public class SettingsUserInfoActivity extends AppCompatActivity {

    private ImageView editIcon;
    private TextView titleUserView, consumerNumberHeadingView;
    private TextInputLayout firstNameLayout, lastNameLayout, addressLayout, postalCodeLayout, cityLayout;
    private TextView userLoginView, phoneNumberView;
    private TextView consumerNumberView;
    private CharSequence headingText, editingHeadingText;
    /**
     * Edits awaiting save, keyed by String. savePendingChanges sends this map and then drops the
     * keys it captured, and a non-empty map makes onBackPressed ask before leaving. It is
     * package-visible, like consumerValues and saving, so other classes in this package can reach
     * it.
     */
    HashMap pendingChanges = new HashMap();
    /**
     * Texts loaded in onResume, keyed by the same consumer_str_ names that the field watchers
     * receive.
     */
    HashMap consumerValues = new HashMap();
    /**
     * True from the start of an updateConsumer call until its callback runs; while set, the edit
     * icon ignores taps and savePendingChanges does nothing.
     */
    boolean saving = false;
    /**
     * Null whenever no progress dialog is showing, which is how savePendingChanges decides whether
     * to open a new one.
     */
    private DialogFragment progressDialog;

    /**
     * Built in onCreate with a single EmptyFieldRule carrying the text_validator_field_empty
     * message.
     */
    TextValidator validator;

    /**
     * Replaced in each onResume, and removed and set to null in each onPause.
     */
    private ConsumerFieldWatcher firstNameWatcher, lastNameWatcher, addressWatcher, postalCodeWatcher, cityWatcher;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything loads resources, so the
        // strings used here follow that helper's locale.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any request and result code, so after returning from PhoneChangeActivity the
        // phone button can launch it again.
        phoneChangeRequested = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_user_info);

        // Status bar colour
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        // The edit icon's current drawable encodes the mode: the pencil means read-only and the
        // done drawable means editing. The tag mirrors this with the drawable resource id.
        editIcon = (ImageView) findViewById(R.id.details_edit_icon);
        final Drawable doneIcon = ContextCompat.getDrawable(this, R.drawable.ic_done_all);
        final Drawable editIconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_mode_edit);
        editIcon.setImageDrawable(editIconDrawable);
        editIcon.setTag(R.drawable.ic_mode_edit);

        firstNameLayout = (TextInputLayout) findViewById(R.id.settings_first_name_edit);
        lastNameLayout = (TextInputLayout) findViewById(R.id.settings_last_name_edit);
        addressLayout = (TextInputLayout) findViewById(R.id.settings_address_edit);
        postalCodeLayout = (TextInputLayout) findViewById(R.id.settings_postal_code_edit);
        cityLayout = (TextInputLayout) findViewById(R.id.settings_city_edit);
        userLoginView = (TextView) findViewById(R.id.settings_user_login_edit);
        phoneNumberView = (TextView) findViewById(R.id.settings_phone_number_edit);
        titleUserView = (TextView) findViewById(R.id.titleUser);

        headingText = getResources().getText(R.string.settings_user_section_heading);
        editingHeadingText = getResources().getText(R.string.edit_consumer_data);
        titleUserView.setText(headingText);
        consumerNumberView = findViewById(R.id.consumer_number);
        consumerNumberHeadingView = (TextView) findViewById(R.id.consumer_number_heading);

        // Fields start read-only; only the edit icon enables the five name and address layouts,
        // and the phone number view stays disabled throughout.
        firstNameLayout.setEnabled(false);
        lastNameLayout.setEnabled(false);
        addressLayout.setEnabled(false);
        postalCodeLayout.setEnabled(false);
        cityLayout.setEnabled(false);
        phoneNumberView.setEnabled(false);
        // Hidden until onResume finds a non-empty consumer number.
        consumerNumberHeadingView.setVisibility(View.GONE);
        consumerNumberView.setVisibility(View.GONE);

        phoneEditView = findViewById(R.id.phone_edit_icon);
        // The phone button reads add when no number is stored and change otherwise; onResume
        // repeats this so the label is right after returning from PhoneChangeActivity.
        if (PaymentManager.getInstance().getSettingsStore().getConsumer().getPhoneNumber().isEmpty()) phoneEditView.setText(R.string.add_button_text);
        else phoneEditView.setText(R.string.button_change);
        TextView titleIdsView = findViewById(R.id.titleIdentifiers);

        // setAccessibilityHeading exists only from API 28, so older devices skip marking the two
        // titles as headings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            this.titleUserView.setAccessibilityHeading(true);
            titleIdsView.setAccessibilityHeading(true);
        }

        editIcon.setOnClickListener(v -> {
            if (!saving) {
                // Compares against the same Drawable instance set above; switching to doneIcon
                // flips which branch the next tap takes.
                if (editIcon.getDrawable().equals(editIconDrawable)) {
                    editIcon.setImageDrawable(doneIcon);
                    editIcon.setTag(R.drawable.ic_done_all);
                    editIcon.announceForAccessibility(getResources().getString(R.string.accessibility_editing_details));
                    firstNameLayout.setEnabled(true);
                    lastNameLayout.setEnabled(true);
                    addressLayout.setEnabled(true);
                    postalCodeLayout.setEnabled(true);
                    cityLayout.setEnabled(true);
                    titleUserView.setText(editingHeadingText);
                } else {
                    // Leaving edit mode is the save trigger: the fields are locked and the heading
                    // restored before savePendingChanges runs.
                    editIcon.setImageDrawable(editIconDrawable);
                    editIcon.setTag(R.drawable.ic_mode_edit);
                    editIcon.announceForAccessibility(getResources().getString(R.string.accessibility_editing_closed));
                    firstNameLayout.setEnabled(false);
                    lastNameLayout.setEnabled(false);
                    addressLayout.setEnabled(false);
                    postalCodeLayout.setEnabled(false);
                    cityLayout.setEnabled(false);
                    titleUserView.setText(headingText);

                    savePendingChanges();
                }
            }
        });

        validator = new TextValidator();
        validator.addRule(new EmptyFieldRule(getResources().getString(R.string.text_validator_field_empty)));
    }

    private TextView phoneEditView = null;
    private boolean phoneChangeRequested = false;
    @Override
    public void onResume() {
        super.onResume();

        // Each text is set before its watcher is attached further down, so filling fields from the
        // store reaches no watcher; onPause already detached the previous ones.
        if (firstNameLayout.getEditText() != null) {
            firstNameLayout.getEditText().setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getFirstName());
            // Records the loaded text under the same key that the matching watcher gets below.
            consumerValues.put("consumer_str_firstname", firstNameLayout.getEditText().getText());
        }
        if (lastNameLayout.getEditText() != null) {
            lastNameLayout.getEditText().setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getLastName());
            consumerValues.put("consumer_str_lastname", lastNameLayout.getEditText().getText());
        }
        if (addressLayout.getEditText() != null) {
            addressLayout.getEditText().setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getAddress());
            consumerValues.put("consumer_str_address1", addressLayout.getEditText().getText());
        }
        if (postalCodeLayout.getEditText() != null) {
            postalCodeLayout.getEditText().setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getZip());
            consumerValues.put("consumer_str_zip", postalCodeLayout.getEditText().getText());
        }
        if (cityLayout.getEditText() != null) {
            cityLayout.getEditText().setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getCity());
            consumerValues.put("consumer_str_city", cityLayout.getEditText().getText());
        }

        if (this.phoneEditView.getText() != null) {
            if (PaymentManager.getInstance().getSettingsStore().getConsumer().getPhoneNumber().isEmpty()) this.phoneEditView.setText(R.string.add_button_text);
            else this.phoneEditView.setText(R.string.button_change);
            // The listener is set on every resume; the flag turns a second tap before returning
            // into a no-op, so one PhoneChangeActivity is started per request.
            this.phoneEditView.setOnClickListener(v -> {
                if (!phoneChangeRequested) {
                    phoneChangeRequested = true;
                    startActivityForResult(
                            new Intent(SettingsUserInfoActivity.this, PhoneChangeActivity.class),
                            999
                    );
                }
            });
        }

        userLoginView.setText(PaymentManager.getInstance().getSettingsStore().getUserLogin());
        phoneNumberView.setText(PaymentManager.getInstance().getSettingsStore().getConsumer().getPhoneNumber());

        // The consumer number row is shown only for a non-null, non-empty value, and nothing here
        // hides it again.
        String consumerNumber = PaymentManager.getInstance().getSettingsStore().getConsumerNumber();
        if (consumerNumber != null && consumerNumber.length() > 0) {
            consumerNumberView.setText(consumerNumber);
            consumerNumberHeadingView.setVisibility(View.VISIBLE);
            consumerNumberView.setVisibility(View.VISIBLE);
        }

        // New watchers are made on every resume. onPause removes and nulls them, so a pause/resume
        // pair leaves one watcher per field.
        firstNameWatcher = new ConsumerFieldWatcher(this, firstNameLayout, "consumer_str_firstname");
        lastNameWatcher = new ConsumerFieldWatcher(this, lastNameLayout, "consumer_str_lastname");
        addressWatcher = new ConsumerFieldWatcher(this, addressLayout, "consumer_str_address1");
        postalCodeWatcher = new ConsumerFieldWatcher(this, postalCodeLayout, "consumer_str_zip");
        cityWatcher = new ConsumerFieldWatcher(this, cityLayout, "consumer_str_city");

        if (firstNameLayout.getEditText() != null) {
            firstNameLayout.getEditText().addTextChangedListener(firstNameWatcher);
            // A tap on a field layout plays the shake animation on the edit icon, pointing the
            // user to it.
            firstNameLayout.setOnClickListener(v -> shakeEditIcon());
        }
        if (lastNameLayout.getEditText() != null) {
            lastNameLayout.getEditText().addTextChangedListener(lastNameWatcher);
            lastNameLayout.setOnClickListener(v -> shakeEditIcon());
        }
        if (addressLayout.getEditText() != null) {
            addressLayout.getEditText().addTextChangedListener(addressWatcher);
            addressLayout.setOnClickListener(v -> shakeEditIcon());
        }
        if (postalCodeLayout.getEditText() != null) {
            postalCodeLayout.getEditText().addTextChangedListener(postalCodeWatcher);
            postalCodeLayout.setOnClickListener(v -> shakeEditIcon());
        }
        if (cityLayout.getEditText() != null) {
            cityLayout.getEditText().addTextChangedListener(cityWatcher);
            cityLayout.setOnClickListener(v -> shakeEditIcon());
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation while a save is running or edits are pending; the positive
        // button leaves and the negative one only closes the dialog.
        if (saving || pendingChanges.size() > 0) {
            try {
                DialogUtils.showConfirmDialog(getSupportFragmentManager(), R.string.go_back_without_saving, 0,
                        R.string.dlg_common_button_yes, R.string.nav_common_button_back,
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Qualified super call from the lambda, since a plain
                                // onBackPressed() would go through this override and show the
                                // dialog again.
                                SettingsUserInfoActivity.super.onBackPressed();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                );
            } catch (Exception ex) {
                // If the dialog cannot be shown, the failure is logged and the activity stays
                // open.
                Log.e("SettingsUserInfoA", "Exception " + ex.getMessage());
            }
        } else if (pendingChanges.size() <= 0) {
            // Reached only when not saving and nothing is pending.
            super.onBackPressed();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when it was already null, so the next save opens a fresh dialog.
        progressDialog = null;
    }

    private void shakeEditIcon() {

        // Loaded on each call; nothing plays if the icon view is missing.
        final Animation shakingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        if (editIcon != null) {
            editIcon.startAnimation(shakingAnimation);
        }
    }

    /**
     * Does nothing while a save is running or when no change is pending.
     */
    private void savePendingChanges() {
        // Snapshot of the keys being sent, taken before the call; only these are removed from
        // pendingChanges afterwards. For example, if firstname and city are sent, a zip key added
        // after the snapshot stays queued for the next save.
        final HashMap success = new HashMap(pendingChanges);
        if (!saving) {
            if (pendingChanges.size() > 0) {
                // Reuses an open dialog rather than stacking a second one.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getSupportFragmentManager());
                }
                saving = true;
                // The pendingChanges map itself is passed, together with the force_skip_cache
                // argument.
                PaymentManager.getInstance().getSettingsStore().updateConsumer(result -> {
                    // The callback first clears saving and the progress dialog, so the icon and
                    // Back work again whatever the result.
                    saving = false;
                    dismissProgress();
                    if (result.isSuccess()) {
                        showResultMessage(true);
                        editIcon.announceForAccessibility(getResources().getString(R.string.accessibility_edit_successful));
                    } else {
                        // On failure the snapshot keys are removed from pendingChanges as well,
                        // the error message is announced, and the callback returns what
                        // ErrorDialogHelper.handleError returns; the success path returns false.
                        showResultMessage(false);
                        Iterator iterator = success.keySet().iterator();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if (pendingChanges.containsKey(key)) pendingChanges.remove(key);
                        }
                        final String errorMessage = result.getError().getMessage();
                        editIcon.announceForAccessibility(errorMessage);
                        return ErrorDialogHelper.handleError(getSupportFragmentManager(), this, result);
                    }
                    return false;
                }, pendingChanges, "force_skip_cache");
                // Runs right after updateConsumer returns, removing the snapshot keys whatever the
                // result turns out to be.
                Iterator iterator = success.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (pendingChanges.containsKey(key)) pendingChanges.remove(key);
                }
            }
        }
    }

    /**
     * Opens DisplayMessageActivity with the ok or fail text as displayTxt, checkMark set to true
     * and the outcome in the boolean statusTxt extra, and also announces the text for
     * accessibility.
     */
    private void showResultMessage(boolean success) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), net.valdeza.turunjoukkoliikenne.activities.DisplayMessageActivity.class);
        final String resultMessage = getResources().getString(success ? R.string.op_status_ok : R.string.op_status_fail);
        editIcon.announceForAccessibility(resultMessage);
        intent.putExtra("displayTxt", resultMessage);
        intent.putExtra("checkMark", true);
        intent.putExtra("statusTxt", success);
        startActivity(intent);
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume: each watcher is detached and nulled, so the next resume attaches
        // exactly one new watcher per field.
        if (firstNameLayout.getEditText() != null) {
            firstNameLayout.getEditText().removeTextChangedListener(firstNameWatcher);
            firstNameWatcher = null;
        }
        if (lastNameLayout.getEditText() != null) {
            lastNameLayout.getEditText().removeTextChangedListener(lastNameWatcher);
            lastNameWatcher = null;
        }
        if (addressLayout.getEditText() != null) {
            addressLayout.getEditText().removeTextChangedListener(addressWatcher);
            addressWatcher = null;
        }
        if (postalCodeLayout.getEditText() != null) {
            postalCodeLayout.getEditText().removeTextChangedListener(postalCodeWatcher);
            postalCodeWatcher = null;
        }
        if (cityLayout.getEditText() != null) {
            cityLayout.getEditText().removeTextChangedListener(cityWatcher);
            cityWatcher = null;
        }
    }
}
