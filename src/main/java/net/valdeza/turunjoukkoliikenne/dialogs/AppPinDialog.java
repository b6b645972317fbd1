/*
 * Shows a PIN and fingerprint prompt as a dialog that can't be cancelled, and in lock-setting mode
 * replaces the prompt with a lock-timeout panel once the PIN is accepted. onCreateDialog inflates
 * the layout, caches the views and attaches the helper listeners. onStart then decides whether the
 * fingerprint area shows, and onResume syncs the checkbox and the 0–240 minute picker with the
 * stored lock settings and clears the input. Check outcomes arrive through the static
 * HandleFinished, which verifies a PIN with PaymentManager, warns on failure, opens a logout
 * prompt when no attempts remain, and otherwise calls onPinAccepted. A change-PIN activity started
 * with request code 4128 reports back through onActivityResult.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.map.marker.util.ErrorLogger;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.utils.KeyboardHelper;
import net.valdeza.turunjoukkoliikenne.utils.PinLockManager;
import net.payiq.tickets.R;

/**
 * Helper listener classes in the same package reach the package-private fields and static helpers
 * below through the instance passed to them.
 */
public class AppPinDialog extends androidx.fragment.app.DialogFragment {

    Dialog dialog;
    FragmentActivity activity;
    /**
     * Set by onPinAccepted and read by onResume, so the settings panel comes back after the
     * fragment resumes.
     */
    private boolean showSettings = false;
    private TextView messageText;
    Button saveButton;
    private Button cancelButton;
    private LinearLayout settingsView;
    private LinearLayout buttonsView;
    private String lockMessage;
    /**
     * Written by HandleFinished with the latest failure text; nothing in this class reads it.
     */
    String pinErrorMessage;
    /**
     * Started in onStart and onResume, and stopped in onStop, onDestroy and disableFingerprint.
     */
    KeyboardHelper lockManager = new KeyboardHelper();
    private Button confirmButton;
    /**
     * Set true in onCreateDialog and cleared in onStart when fingerprint checks are unavailable or
     * switched off; it gates the fingerprint UI and the fingerprint-failure branch of
     * HandleFinished.
     */
    private boolean pinEnabled = false;
    LinearLayout fingerprintArea = null;
    TableLayout keypadTable = null;
    EditText pinEdit;
    /**
     * resetDots and updateDots loop over a fixed count of 4, so both id arrays must keep exactly
     * four entries.
     */
    private final static int[] PIN_DOTS = { R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4 };
    private final static int[] DOT_CIRCLES = { R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle };
    private View[] dotViews;
    private View[] dotCircles;
    TextView warningText;
    LinearLayout pinDotsView = null;
    private Animation blinkAnimation;
    /**
     * Reset to 0 on each onStart and shown in the message for a failed fingerprint.
     */
    int attempts = 0;
    NumberPicker timeoutPicker;
    TextView timeoutText;
    String timeoutTemplate;
    int timeoutMinutes = 0;
    /**
     * Chooses what a successful check does: true reveals the timeout settings, false dismisses the
     * dialog.
     */
    boolean settingLock = false;
    private CheckBox lockCheckbox;

    /**
     * onCreateDialog builds the Dialog from the activity the fragment is attached to then, and
     * keeps that one here; onDismiss clears it.
     */
    public AppPinDialog(FragmentActivity activity, boolean settingLock){
        this.activity = activity;
        this.settingLock = settingLock;
    }

    /** For the system's restore of the fragment; the dialog then only asks the PIN. */
    public AppPinDialog() {
    }

    /**
     * Hides the fingerprint area, stops the helper and clears pinEnabled, so the next onResume
     * takes the branch that only calls stop.
     */
    static void disableFingerprint(AppPinDialog pinDialog) {
        pinDialog.fingerprintArea.setVisibility(View.GONE);
        pinDialog.lockManager.stop();
        pinDialog.pinEnabled = false;
    }

    /**
     * Launches through the fragment's startActivityForResult, so the result arrives in this
     * fragment's onActivityResult under the same 4128 request code.
     */
    static void startChangePin(AppPinDialog pinDialog) {
        Intent intent = new Intent(pinDialog.activity, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);
        pinDialog.startActivityForResult(intent, 4128);
    }

    // Handles the outcome of a fingerprint or PIN check
    static void HandleFinished(AppPinDialog pinDialog, String checkResult, String checkType) {
        // Serializes concurrent check callbacks on the same dialog instance; the inner lock at the
        // logout branch re-enters the same monitor.
        synchronized (pinDialog) {
            try {
                // For a "pin" check, checkResult holds the typed PIN; for a fingerprint check it
                // holds a status string.
                boolean biometricCheckSuccess = checkResult.equals("biometric_check_success");
                // A failed fingerprint while fingerprint is enabled only warns and clears the
                // input, without touching the login-attempt counters.
                if (!biometricCheckSuccess && pinDialog.pinEnabled && checkType.equals("finger")) {
                    String tmpMsg = pinDialog.getString(R.string.dlg_pin_invalid_message)
                        .replace("{attempt}", String.valueOf(pinDialog.attempts));
                    pinDialog.warningText.setText(tmpMsg);
                    pinDialog.warningText.setVisibility(View.VISIBLE);
                    // Clear text
                    pinDialog.pinEdit.setText("");
                    pinDialog.updateDots("");
                } else {
                    // A fingerprint result that reaches this branch without success gets result 4,
                    // so it goes on to the attempts-left check like a wrong PIN.
                    int result;
                    if (checkType.equals("pin")) {
                        // A return of 0 counts as accepted; any other value is put into the
                        // warning, e.g. 2 replaces "{attempt}" with "2".
                        result = PaymentManager.getInstance().checkAppPin(checkResult);
                    } else {
                        result = 4;
                    }
                    if (biometricCheckSuccess || result == 0) {
                        if (biometricCheckSuccess) {
                            // Only biometric success resets the failure counts here; onPinAccepted
                            // then records the successful login for both paths.
                            PaymentManager.getInstance().getSettingsManager().resetLoginFailedCounts();
                            pinDialog.warningText.setText("");
                            pinDialog.warningText.setVisibility(View.GONE);
                        }

                        pinDialog.onPinAccepted();
                    } else if (!PaymentManager.getInstance().getSettingsManager().hasLoginAttemptsLeft()) {
                        synchronized (pinDialog) {
                            pinDialog.showLogoutDialog();
                        }
                    } else { //no need to logout yet
                        String tmpMsg = pinDialog.getString(R.string.dlg_pin_invalid_message)
                            .replace("{attempt}", String.valueOf(result));
                        pinDialog.warningText.setVisibility(View.VISIBLE);
                        pinDialog.warningText.setText(tmpMsg);
                        pinDialog.pinErrorMessage = tmpMsg;
                        pinDialog.pinEdit.setText("");
                        pinDialog.updateDots("");
                    }
                }
            } catch (Exception ex) {
                Log.e("AppPinDialog", "*** Exception in HandleFinished ***", ex);
            }
        }
    }

    /**
     * Needs activity to be set; after onDismiss clears it, the resulting exception is caught and
     * logged.
     */
    private void showLogoutDialog(){
        try {
            AlertDialogs.show(activity.getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message,
                new LogoutConfirmListener(this));
        } catch (Exception e) {
            Log.e("AppPinDialog", ErrorLogger.newBuilder("Exception ").append(e.getMessage()).toString());
        }
    }

    /**
     * Records the successful login and hides the keyboard before either swapping panels or
     * closing.
     */
    private synchronized void onPinAccepted() {
        PaymentManager.getInstance().getSettingsManager().registerSuccessfulLogin();

        hideKeyboard();
        if(settingLock) {
            showSettings = true;
            settingsView.setVisibility(View.VISIBLE);

            // The panel swap runs only when the message view was found in the layout.
            if (messageText != null) {
                pinEdit.setVisibility(View.GONE);
                messageText.setText(lockMessage);
                fingerprintArea.setVisibility(View.GONE);
                pinDotsView.setVisibility(View.GONE);
                buttonsView.setVisibility(View.VISIBLE);
                // The later focus request wins, so focus ends on the cancel button.
                timeoutPicker.requestFocus();
                cancelButton.requestFocus();
                warningText.setVisibility(View.GONE);

                try {
                    // Expands the window to fill the screen for the settings panel; any failure is
                    // ignored.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        String message = "onActivityResult resultCode " + resultCode
            + " data " + intent;

        // 4128 is the request code used by startChangePin.
        if(requestCode == 4128) {
            if (resultCode == Activity.RESULT_OK) {

                // The FragmentManager is taken before dismiss, because onDismiss clears activity.
                if (activity != null && dialog != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    AppPinDialog newPinDialog = new AppPinDialog(getActivity(), true);
                    dialog.dismiss();
                    dialog = null;
                    // The replacement dialog is always built with settingLock true, but it is
                    // shown only when this dialog was itself setting the lock.
                    if (settingLock) { // if not lock app, then do nothing
                        newPinDialog.showDialog(fm, newPinDialog);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Intent intent_ = new Intent(activity, AppStartActivity.class);
                intent_.putExtra("appStartActivityNextStage", 7);
                intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_);
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        boolean state = false;
        // Reads the lock settings while holding the PinLockManager singleton's monitor.
        synchronized (PinLockManager.getInstance()) {
            state = PaymentManager.getInstance().getSettingsManager().getLockSettings().isSet("timeout");
        }
        // With no timeout stored, the checkbox is unchecked and the picker is disabled, reset to 0
        // and hidden.
        if(!state){
            lockCheckbox.setChecked(false);
            timeoutPicker.setEnabled(false);
            timeoutPicker.setValue(0);
            timeoutText.setVisibility(View.INVISIBLE);
            timeoutPicker.setVisibility(View.GONE);
        } else {
            timeoutMinutes = PinLockManager.getInstance().getTimeout();
            lockCheckbox.setChecked(true);
            timeoutPicker.setEnabled(true);
            timeoutPicker.setValue(timeoutMinutes);
            timeoutText.setVisibility(View.VISIBLE);
            timeoutPicker.setVisibility(View.VISIBLE);
        }

        timeoutPicker.setOnValueChangedListener(null);
        // Each picker change stores the minutes, relabels (e.g. 15 replaces "[timeout]" with "15",
        // 0 shows the always-lock text), applies the lock through PinLockManager at once and
        // enables Save.
        timeoutPicker.setOnValueChangedListener((new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // The old and num value is between 0 and 240

                timeoutMinutes = newValue;
                if (timeoutTemplate != null) {
                    if (newValue == 0) {
                        timeoutText.setText(R.string.use_app_lock_always);
                    } else {
                        timeoutText.setText(timeoutTemplate.replace("[timeout]", Integer.toString(newValue)));
                    }
                    timeoutText.announceForAccessibility(timeoutText.getText());
                    PinLockManager.getInstance().enableLock(getContext(), timeoutMinutes);

                    saveButton.setEnabled(true);
                }
            }
        }));

        // Sets the initial label, because the listener fires only on user changes.
        if(timeoutMinutes == 0){
            timeoutText.setText(R.string.use_app_lock_always);
        } else {
            timeoutText.setText(timeoutTemplate.replace("[timeout]", Integer.toString(timeoutMinutes)));
        }

        // Restores the settings panel that onPinAccepted revealed before the fragment was paused.
        if(showSettings){

            settingsView.setVisibility(View.VISIBLE);
            if (messageText != null) {
                pinEdit.setVisibility(View.GONE);
                messageText.setText(lockMessage);
                fingerprintArea.setVisibility(View.GONE);
                pinDotsView.setVisibility(View.GONE);
                buttonsView.setVisibility(View.VISIBLE);
                warningText.setVisibility(View.GONE);
                try {
                    if (dialog.getWindow() != null) {
                        View view = getActivity().getCurrentFocus();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Keeps the soft keyboard hidden while the settings panel is shown.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Attached after setChecked above, so on the first resume those programmatic changes reach
        // no listener of this kind.
        lockCheckbox.setOnCheckedChangeListener(null);
        lockCheckbox.setOnCheckedChangeListener(new LockCheckboxListener(this));

        // pinEnabled has already been decided by onStart, which runs before onResume.
        if(!pinEnabled) {
            lockManager.stop();
        } else {
            lockManager.init(activity);
            FingerprintCallback callback = new FingerprintCallback(this);
            // The confirm button appears only when the helper reports fingerprint support for this
            // context.
            if (lockManager.isAvailable(AppPinDialog.this.getContext())) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new ConfirmFingerprintListener(this, callback));
            } else {
                confirmButton.setVisibility(View.GONE);
            }
        }
        // Every resume starts with an empty PIN and the blinking first dot.
        resetPinInput();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Fingerprint stays enabled only if the helper reports support and the stored setting is
        // 1; when no setting is stored, 1 is saved and the flag is kept. For example, a stored 0
        // clears pinEnabled and hides the area.
        lockManager.init(activity);
        if(lockManager.isAvailable(getContext())) {
            if(PaymentManager.getInstance().hasFingerprintSetting()){
                if( PaymentManager.getInstance().getFingerprintSetting() != 1 ) {
                    pinEnabled = false;
                }
            } else {
                PaymentManager.getInstance().setFingerprintSetting(1);
            }
        } else {
            pinEnabled = false;
        }

        // Restarts the counter shown in fingerprint-failure messages.
        attempts = 0;
        if(pinEnabled) {
            fingerprintArea.setVisibility(View.VISIBLE);
        } else {
            fingerprintArea.setVisibility(View.GONE);
        }

        keypadTable.setVisibility(View.VISIBLE);
        pinDotsView.setVisibility(View.VISIBLE);

        if (messageText != null) {
            // The prompt text says whether unlocking will also lead on to setting the lock.
            messageText.setText(settingLock ? R.string.use_app_pin_to_unlock_and_set_lock : R.string.use_app_pin_to_unlock);
        }
    }

    /**
     * Adds any DialogFragment to fm under the tag "AppPinDialog"; commitAllowingStateLoss lets
     * this run after the host saved its state, and failures are only logged.
     */
    public void showDialog(FragmentManager fm, DialogFragment pinDialog) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(pinDialog, "AppPinDialog");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("AppPinDialog", "Exception", e);
        }
    }

    /**
     * Closes a dialog opened with showDialog; one that was never shown only logs.
     */
    public void dismissDialog() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e("AppPinDialog", "Exception", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {


        super.onCreate(state);
        // Replaces any activity passed to the constructor with the one actually attached, which
        // also covers the no-argument constructor.
        activity = requireActivity();
        Dialog dialog = new Dialog(activity, R.style.AppCompatDialogStyle);

        dialog.setOnKeyListener(new PinDialogKeyListener(this));
        dialog.setContentView(R.layout.dialog_lock_app_pin);
        // Kept in the field used by onPinAccepted, onActivityResult and hideKeyboard.
        this.dialog = dialog;
        // Neither an outside touch nor the back key cancels the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
        }


        // Loads user settings before the stored timeout is read on the next line.
        PaymentManager.getInstance().loadUserSettings();
        timeoutMinutes = PinLockManager.getInstance().getTimeout();
        lockMessage = getContext().getResources().getString(R.string.app_lock_timeout_message);
        timeoutTemplate =  getContext().getResources().getString(R.string.app_lock_timeout_from_start);
        fingerprintArea = dialog.findViewById(R.id.fingerPrintConfirmArea);
        timeoutText = dialog.findViewById(R.id.num_picker_text);
        timeoutPicker = dialog.findViewById(R.id.numberPicker);
        // A range of 0–240 minutes, which the value listener in onResume relies on.
        timeoutPicker.setMinValue(0);
        timeoutPicker.setMaxValue(240);
        lockCheckbox = dialog.findViewById(R.id.lockAppPinCheckbox);
        settingsView = dialog.findViewById(R.id.settings);
        // The settings panel and its buttons stay hidden until a check succeeds.
        settingsView.setVisibility(View.GONE);
        LinearLayout timePickerSection = dialog.findViewById(R.id.picker_layout);

        pinDotsView = dialog.findViewById(R.id.pinDots);
        pinEdit = dialog.findViewById(R.id.pinEdit);
        keypadTable = dialog.findViewById(R.id.mainPinTableArea);

        confirmButton = dialog.findViewById(R.id.confirmButton);
        saveButton = dialog.findViewById(R.id.saveButton);
        // Save stays disabled until the picker value changes.
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new SaveSettingsListener(this));
        cancelButton = dialog.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new ChoiceListener(this));

        buttonsView = dialog.findViewById(R.id.buttonsView);
        buttonsView.setVisibility(View.GONE);

        keypadTable.setOnClickListener(new KeypadClickListener(this));

        pinEdit.setOnClickListener(new PinEditClickListener(this));
        pinEdit.addTextChangedListener(new PinTextWatcher(this));

        messageText = dialog.findViewById(R.id.txtMessage);
        warningText = dialog.findViewById(R.id.txtWarning);
        warningText.setVisibility(View.GONE);

        dotViews = new View[PIN_DOTS.length];
        dotCircles = new View[DOT_CIRCLES.length];
        for(int i = 0; i < PIN_DOTS.length; i++) {
            dotViews[i] = dialog.findViewById(PIN_DOTS[i]);
            dotCircles[i] = dialog.findViewById(DOT_CIRCLES[i]);
        }

        // Fingerprint is assumed on here, and onStart may turn it off.
        pinEnabled  = true;

        // animation
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
        resetDots();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as settingLock
        // and showSettings survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the fingerprint helper so it outlives neither the fragment nor a stop.
        lockManager.stop();

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // onActivityResult checks this field before acting on a result.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {

        super.onStop();
        // Stops fingerprint listening and hides the keyboard whenever the dialog leaves the
        // screen.
        lockManager.stop();
        hideKeyboard();
    }

    final void hideKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) pinEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token; with nothing focused no call is made, and
            // exceptions are logged.
            View v = dialog.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("AppPinDialog", "Exception in hideSoftKeyBoard", e);
        }
    }

    /**
     * Returns to the empty state: all four dots grey, every circle hidden and still, and the
     * blinking circle on the first dot.
     */
    private void resetDots(){
        for (int i = 0; i < 4; i++) {
            dotViews[i].setBackgroundResource(R.drawable.dot_disable);
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }

        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
    }

    /**
     * Clears the typed digits and the dots, then posts a keypad refresh 50 ms later on the calling
     * thread's looper.
     */
    final void resetPinInput() {
        pinEdit.setText("");
        updateDots("");

        keypadTable.setVisibility(View.VISIBLE);
        // refresh the keypad shortly after the input has been cleared
        new Handler().postDelayed(new KeypadRefreshTask(this), 50);

    }

    /**
     * Fills one dot per digit and blinks the circle on the next free one; "12" fills dots 0 and 1
     * and blinks dot 2.
     */
    final void updateDots(final String pin) {
        int i;
        for (i = 0; i < 4; i++) {
            if (i >= pin.length()) {
                dotViews[i].setBackgroundResource(R.drawable.dot_disable);
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();
                if (i == pin.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            } else {
                dotViews[i].setBackgroundResource(R.drawable.dot_active);
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);
            }
        }

        // After the fourth digit, the dots go back to the empty state.
        if (pin.length() == 4) {

            resetDots();
        }
    }
}
