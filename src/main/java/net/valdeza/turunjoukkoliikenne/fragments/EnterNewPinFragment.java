/*
 * Screen where the user types a new PIN and chooses whether the fingerprint sensor may be used.
 * PinTextWatcher marks the PIN valid and enables the OK button once four or more characters are
 * typed. The button or the keyboard Enter key then calls submitPin, which reports true or false to
 * the registered PinResultListener depending on whether the PaymentManager connection is up. The
 * soft keyboard is requested with a delay on attach, on view creation and on each resume, and
 * hidden on detach. An optional message from the arguments is shown in a dialog on resume.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.KeyboardHelper;
import net.payiq.tickets.R;

public class EnterNewPinFragment extends Fragment {
    private EditText pinField;
    private PinResultListener pinListener;
    /**
     * Used only to check for fingerprint support and to hide the switch when the device lacks it.
     */
    private KeyboardHelper fingerprintHelper = new KeyboardHelper();
    private SwitchCompat fingerprintSwitch;
    /**
     * okButton and pinValid are package-private because PinTextWatcher sets them directly as the
     * text changes.
     */
    Button okButton;
    boolean pinValid = false;
    /**
     * Static, so one flag is shared by all instances; showKeyboard resets it to false and onResume
     * sets it when it shows the message dialog.
     */
    private static boolean dialogShown = false;
    /**
     * Filled from the "dialog_message" argument in onCreate; an empty value means no dialog is
     * shown.
     */
    private String initialMessage = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_enter_new_pin, container, false);

        // set view for fingerprint sensor using option
        fingerprintSwitch = v.findViewById(R.id.switchUseFingerprintSensor);

        pinField = v.findViewById(R.id.newPinArea);
        okButton = v.findViewById(R.id.new_pin_ok_btn);
        // Stays disabled until the text watcher sees at least four characters.
        okButton.setEnabled(false);

        okButton.setOnClickListener(view -> submitPin(view));

        pinField.addTextChangedListener(new PinTextWatcher(this));

        // Enter submits only on key-down and only while OK is enabled, but every Enter event is
        // reported as handled, so the matching key-up is consumed too; other editor actions,
        // including ones with a null event, return false.
        pinField.setOnEditorActionListener((v1, actionId, event) -> {
            boolean handled = false;
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (okButton.isEnabled() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitPin(okButton);
                }
                handled = true;
            }

            return handled;
        });

        // initialize fingerprint support and hide the option if the device does not support it.
        fingerprintHelper.init(getActivity());
        if (!fingerprintHelper.isFingerprintSupported(getActivity())) {
            fingerprintSwitch.setVisibility(View.GONE);
        } else {
            int fingerPrintOption;
            // With no stored setting, fingerprint use defaults to on (1) and that default is
            // saved; a stored 1 shows as checked and any other value as unchecked.
            if (PaymentManager.getInstance().hasFingerprintSetting())
                fingerPrintOption = PaymentManager.getInstance().getFingerprintSetting();
            else {
                fingerPrintOption = 1;
                PaymentManager.getInstance().setFingerprintSetting(1);
            }

            boolean useFingerprint = fingerPrintOption == 1;
            fingerprintSwitch.setChecked(useFingerprint);
        }

        // Added after setChecked above, so setting the initial state does not write the setting
        // back; later toggles store 1 or 0.
        fingerprintSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                // set option for fingerprint sensor using option
                PaymentManager.getInstance().setFingerprintSetting(b ? 1 : 0);
        });

        showKeyboard();

        return v;
    }

    /**
     * Hides the soft keyboard from whichever view has focus in the activity; it does nothing when
     * there is no activity, input manager, accepting input or focused view, and it logs rather
     * than throws on any exception.
     */
    private void hideKeyboard() {
        try {

            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null && imm.isAcceptingText()) { // verify if the soft keyboard is open
                    View f = getActivity().getCurrentFocus();
                    if (f != null) {
                        imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EnterNewPinFragment", "Exception when closing keyboard!");
        }
    }

    /**
     * Does nothing while the PIN is invalid. With a live connection it needs a listener to act: it
     * then marks the PIN as created, reports true and hides the keyboard. Without a connection it
     * reports false to any listener and logs.
     */
    private void submitPin(View view) {

        if (pinValid) {
            if (PaymentManager.getInstance().getConnection().isConnected()) {
                if (pinListener != null) {
                    PaymentManager.getInstance().setPinCreated(true);
                    pinListener.onPinResult(true);
                    hideKeyboard();
                }
            } else {
                if (pinListener != null)
                    pinListener.onPinResult(false);
                Log.e("EnterNewPinFragment", "No active connection. getting pin failed.");
            }
        }
    }

    /**
     * Requests a layout, resets dialogShown, then after 300 ms focuses the PIN field and asks the
     * input manager to show the keyboard. The delayed task checks the field and activity again
     * because the fragment may have been detached meanwhile.
     */
    private void showKeyboard() {
        if (getView() != null) {
            getView().requestLayout();
        }

        dialogShown = false;
        new Handler().postDelayed(() -> {
            if (pinField != null && getActivity() != null) {
                pinField.requestFocus();
                // requestFocus runs twice; the result of this second call decides whether the
                // window is set to resize and keep the keyboard visible.
                if (pinField.requestFocus()) {
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    );
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);
                } catch (NullPointerException e) {
                }
            }
        }, 300);
    }

    /**
     * Sets the listener that receives the result of submitting the pin.
     *
     * @param listener the listener
     */
    public void setPinListener(PinResultListener listener) {
        pinListener = listener;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // At attach time there is no view yet, so only the delayed focus and keyboard request do
        // anything, provided pinField exists by then.
        showKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key gives the empty default, which keeps onResume from showing a dialog.
            initialMessage = bundle.getString("dialog_message", "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();

        // showKeyboard has just reset dialogShown, so here the flag reads false and the message is
        // shown on every resume while it is non-empty.
        if (initialMessage != null && !initialMessage.isEmpty() && !dialogShown) {
            dialogShown = true;
            // Dismissing the message dialog requests the keyboard again.
            DialogUtils.showMessageDialog(getParentFragmentManager(), null, initialMessage)
                    .setDismissListener(di -> showKeyboard());
        }
    }

}
